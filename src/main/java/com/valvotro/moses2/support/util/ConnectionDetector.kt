/*
 * Keeps a process-wide cached connected flag that a connectivity broadcast receiver, registered by
 * init, keeps current, and passes each change to the registered listeners. isConnected reads the
 * ConnectivityManager directly and returns false until init has stored one. Listeners sit in a
 * copy-on-write list, so one that adds or removes a listener during a callback does not disturb
 * the iteration in progress.
 */
package com.valvotro.moses2.support.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.valvotro.moses2.MosesContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 网络连接监听。
 * <p>Reads connectivity from Android's ConnectivityManager and tells every listener when it
 * changes. A listener added after init is told the current state at once.</p>
 */
object ConnectionDetector {

    interface ConnectivityListener {
        fun onConnectivityChanged(connected: Boolean)
    }

    private val listeners = CopyOnWriteArrayList<ConnectivityListener>()

    @Volatile
    private var connectivityManager: ConnectivityManager? = null

    @Volatile
    private var connected = false

    @Volatile
    private var initialized = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update()
        }
    }

    /**
     * Starts watching connectivity; only the first call takes effect.
     */
    @JvmStatic
    @Synchronized
    fun init(mosesContext: MosesContext) {
        if (initialized) return
        // Prefers the application context so the registered receiver is not tied to the lifetime
        // of an activity.
        val context = mosesContext.context.applicationContext ?: mosesContext.context
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        initialized = true
        connected = isConnected()
        listeners.forEach { it.onConnectivityChanged(connected) }
    }

    /**
     * Whether the active network is connected now.
     */
    @JvmStatic
    fun isConnected(): Boolean {
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }

    private fun update() {
        val now = isConnected()
        // Only a real flip notifies; for example, two broadcasts that both read true produce one
        // callback, not two.
        if (now != connected) {
            connected = now
            listeners.forEach { it.onConnectivityChanged(now) }
        }
    }

    fun addConnectivityListener(listener: ConnectivityListener) {
        // addIfAbsent returns false for a listener already present, so adding it twice neither
        // duplicates it nor repeats the current-state call.
        if (listeners.addIfAbsent(listener) && initialized) {
            listener.onConnectivityChanged(connected)
        }
    }

    fun removeConnectivityListener(listener: ConnectivityListener) {
        listeners.remove(listener)
    }
}
