package com.valvotro.moses2.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * 跨进程事件桥。
 * <p>Carries events that must be handled in the master process
 * ([Event.FEATURE_HANDLED_IN_MAIN_PROCESS]) from another process of the app to the master's
 * collector. The event is Serializable and travels as an extra of a broadcast limited to this
 * app's package; the bridge in master mode receives it and hands it to [eventConsumer].</p>
 */
class EventBridge(context: Context) {

    private val context: Context = context.applicationContext ?: context

    private val action = "${this.context.packageName}$ACTION_SUFFIX"

    /**
     * Receives the bridged events; set by the collector.
     */
    var eventConsumer: EventConsumer? = null

    private var receiver: BroadcastReceiver? = null

    /**
     * In master mode the bridge receives events from other processes.
     */
    var masterMode: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (value) register() else unregister()
            }
        }

    private fun register() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val event = intent.getSerializableExtra(EXTRA_EVENT) as? Event ?: return
                eventConsumer?.handle(event)
            }
        }
        val filter = IntentFilter(action)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        this.receiver = receiver
    }

    private fun unregister() {
        receiver?.let {
            this.receiver = null
            context.unregisterReceiver(it)
        }
    }

    /**
     * Sends the event to the master process.
     */
    fun send(event: Event) {
        context.sendBroadcast(
            Intent(action).setPackage(context.packageName).putExtra(EXTRA_EVENT, event)
        )
    }

    /**
     * Stops receiving; events sent afterwards by others are no longer handled here.
     */
    fun close() {
        unregister()
        eventConsumer = null
    }

    companion object {
        private const val ACTION_SUFFIX = ".moses.EVENT_BRIDGE"
        private const val EXTRA_EVENT = "event"
    }
}
