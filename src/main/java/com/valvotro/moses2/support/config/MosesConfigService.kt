/*
 * Exposes this process's master config to other processes through a bound service. Client binder
 * calls, and change callbacks from the local config, only post messages to one handler. The
 * handler's thread then adds or removes remote listeners, merges committed entries, or broadcasts
 * a parcelable snapshot to every listener. The handler is built from the context captured in
 * onCreate. Until it exists, any call is silently dropped.
 */
package com.valvotro.moses2.support.config

import android.app.Service
import android.content.Intent
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import com.valvotro.moses2.MosesConfig
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.support.Moses2

/**
 * 辅助之配置服务(跨进程)
 *
 * @see MosesConfigMaster
 * @see MosesConfig
 * @see MosesConfigServer
 * @see MosesConfigRemoteListener
 */
class MosesConfigService : Service(), MosesConfig.ChangeListener {

    companion object {
        private const val TAG = "MosesConfigService"
    }

    private var mosesContext: MosesContext? = null

    private var mosesConfig: MosesConfigMaster? = null

    private val server = ServerImpl()

    override fun onBind(intent: Intent?): IBinder {
        MosesLogger.debug(TAG) { "Service is bond" }
        return server.asBinder()
    }

    override fun onCreate() {
        this.mosesContext = Moses2.mosesContext
        // The safe cast yields null when the context's config is not a MosesConfigMaster. In that
        // case no change listener is registered, and later commits and broadcasts do nothing.
        this.mosesConfig = this.mosesContext?.config as? MosesConfigMaster
        if (this.mosesContext != null) {
            this.mosesConfig?.addChangeListener(this)
            (this.mosesConfig as? ParcelableMosesConfigSupport)
                    ?.let {
                        // Besides queuing a broadcast, this first call to obtainHandler creates
                        // the handler, because mosesContext has just been set.
                        this.server.notifyMosesConfigChange(it)
                    }
        }
        MosesLogger.debug(TAG) { "Service is created" }
    }

    override fun onDestroy() {
        // Unregistering stops the shared config from calling back into a destroyed service.
        // Clearing the fields afterwards turns later commits into no-ops.
        this.mosesConfig?.removeChangeListener(this)
        this.mosesContext = null
        this.mosesConfig = null
        MosesLogger.debug(TAG) { "Service is destroyed" }
    }

    /**
     * The config argument is not used. The broadcast is always built from the stored mosesConfig,
     * so it reflects that object's current state.
     */
    override fun onMosesConfigChanged(config: MosesConfig) {
        (this.mosesConfig as? ParcelableMosesConfigSupport)
                ?.let {
                    this.server.notifyMosesConfigChange(it)
                }
    }

    /**
     * Stub methods run on binder threads and only post messages. The listeners list is therefore
     * read and changed only on the handler's thread, so it needs no locking.
     */
    private inner class ServerImpl : MosesConfigServer.Stub(), Handler.Callback {

        private val MSG_ADD_LISTENER = 1

        private val MSG_REMOVE_LISTENER = 2

        private val MSG_COMMIT_CONFIGS = 3

        private val MSG_NOTIFY_CONFIG_CHANGE = 4

        private var handler: Handler? = null

        private val listeners: MutableList<MosesConfigRemoteListener> = mutableListOf()

        /**
         * True is returned for every message; an unknown what code is simply ignored.
         */
        override fun handleMessage(message: Message): Boolean {
            when (message.what) {
                MSG_ADD_LISTENER -> addListenerInternal(message.obj as MosesConfigRemoteListener)
                MSG_REMOVE_LISTENER -> removeListenerInternal(message.obj as MosesConfigRemoteListener)
                MSG_COMMIT_CONFIGS -> commitConfigsInternal(message.obj as ParcelableMosesConfig)
                MSG_NOTIFY_CONFIG_CHANGE -> notifyMosesConfigInternal(message.obj as ParcelableMosesConfigSupport)
            }
            return true
        }

        /**
         * A null listener, or a call made before the handler exists, is dropped without telling
         * the caller.
         */
        override fun addListener(listener: MosesConfigRemoteListener?) {
            this.obtainHandler()
                    ?.let {
                        if (listener != null) {
                            it.obtainMessage(MSG_ADD_LISTENER, listener).sendToTarget()
                        }
                    }
        }

        override fun removeListener(listener: MosesConfigRemoteListener?) {
            this.obtainHandler()
                    ?.let {
                        if (listener != null) {
                            it.obtainMessage(MSG_REMOVE_LISTENER, listener).sendToTarget()
                        }
                    }
        }

        override fun commitConfigs(config: ParcelableMosesConfig?) {
            this.obtainHandler()
                    ?.let {
                        if (config != null) {
                            it.obtainMessage(MSG_COMMIT_CONFIGS, config).sendToTarget()
                        }
                    }
        }

        fun notifyMosesConfigChange(mosesConfig: ParcelableMosesConfigSupport) {
            this.obtainHandler()
                    ?.obtainMessage(MSG_NOTIFY_CONFIG_CHANGE, mosesConfig)
                    ?.sendToTarget()
        }

        // Lazily creates a handler on the main looper so that all work runs on one thread
        private fun obtainHandler(): Handler? {
            if (this.handler != null) {
                return this.handler
            }
            val ctx = mosesContext
            if (ctx != null) {
                this.handler = Handler(ctx.mainLooper, this)
            }
            return this.handler
        }

        /**
         * Each registration triggers a broadcast to all listeners, not just the new one. A
         * listener added twice sits in the list twice and receives each update twice.
         */
        private fun addListenerInternal(listener: MosesConfigRemoteListener) {
            this.listeners.add(listener)
            (this@MosesConfigService.mosesConfig as? ParcelableMosesConfigSupport)
                    ?.let { this.notifyMosesConfigChange(it) }
        }

        private fun removeListenerInternal(listener: MosesConfigRemoteListener) {
            this.listeners.remove(listener)
        }

        private fun commitConfigsInternal(config: ParcelableMosesConfig) {
            this@MosesConfigService.mosesConfig?.putAll(config)
        }

        private fun notifyMosesConfigInternal(support: ParcelableMosesConfigSupport) {
            // One snapshot is built per broadcast, and the same object is passed to every
            // listener.
            val config = support.obtainParcelableMosesConfig()
            // Iterating over a copy matters because notifyListenerSafe may remove a dead listener
            // mid-loop. Looping over the live list would then throw
            // ConcurrentModificationException.
            this.listeners.toList().forEach {
                this.notifyListenerSafe(it, config)
            }
        }

        private fun notifyListenerSafe(listener: MosesConfigRemoteListener, config: ParcelableMosesConfig) {
            try {
                listener.onMosesConfigChanged(config)
            } catch (e: DeadObjectException) {
                // The client process has died, so its listener can never be reached again.
                this.listeners.remove(listener)
            } catch (e: RemoteException) {
                // A live listener stays in the list; only removeListener takes it out.
                MosesLogger.debug(TAG) { "Remote error while notifying config change, wait for disconnect or reconnect..." }
            }
        }

    }

}
