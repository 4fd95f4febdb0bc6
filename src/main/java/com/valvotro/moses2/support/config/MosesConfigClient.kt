/*
 * Reads are answered from the latest snapshot the remote listener received, and each put goes out
 * as its own entry through commit. onAttached binds the service once per attach and onDetached
 * removes the listener and unbinds. onServiceConnected registers the listener, then publishes the
 * server and flushes entries kept while disconnected in one block under the pending lock, so a
 * concurrent put either queues before the flush or is sent after it.
 */
package com.valvotro.moses2.support.config

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.os.RemoteException
import com.valvotro.moses2.MosesComponent
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import java.io.Serializable

/**
 * The config of a process other than the master: it binds to MosesConfigService, reads the
 * master's config as last sent to its MosesConfigRemoteListener, and commits its own puts to the
 * master with commitConfigs, so they come back with the next change notice.
 *
 * @see MosesConfigService
 */
class MosesConfigClient : AbstractMosesConfig(), MosesComponent, MutableMosesConfig, ServiceConnection {

    companion object {
        private const val TAG = "MosesConfigClient"
    }

    /**
     * Non-null only between onAttached and onDetached; it also stops a second bind.
     */
    private var mosesContext: MosesContext? = null

    /**
     * Volatile because the service callbacks and the put calls may run on different threads.
     */
    @Volatile
    private var server: MosesConfigServer? = null

    /**
     * The master's config as last received; empty until the first notice.
     */
    @Volatile
    private var config = ParcelableMosesConfig(Bundle())

    /**
     * Puts made while no service is connected; committed together once it is.
     */
    private val pending = Bundle()

    private val listener = object : MosesConfigRemoteListener.Stub() {
        // A null notice is ignored and the previous snapshot stays; a new one replaces the
        // reference whole, so a reader never sees half of one.
        override fun onMosesConfigChanged(conf: ParcelableMosesConfig?) {
            if (conf != null) {
                config = conf
                notifyChange()
            }
        }
    }

    override fun onAttached(mosesContext: MosesContext) {
        // A second attach while already attached does nothing, so the service is bound once.
        if (this.mosesContext == null) {
            this.mosesContext = mosesContext
            val context = mosesContext.context
            context.bindService(Intent(context, MosesConfigService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onDetached() {
        // Detaching when never attached returns at once, so unbindService is not called without a
        // bind.
        val context = mosesContext?.context ?: return
        try {
            // A remote error is only logged; unbinding goes ahead regardless.
            server?.removeListener(listener)
        } catch (e: RemoteException) {
            MosesLogger.debug(TAG) { "Remote error while removing listener" }
        }
        server = null
        context.unbindService(this)
        mosesContext = null
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // asInterface gives null for a null binder, and then nothing is registered or published.
        val remote = MosesConfigServer.Stub.asInterface(service) ?: return
        MosesLogger.debug(TAG) { "Config service connected" }
        try {
            remote.addListener(listener)
            // Publishing server and flushing pending under the lock commit uses keeps a put made
            // now from reaching the master ahead of older queued entries.
            synchronized(pending) {
                server = remote
                if (!pending.isEmpty) {
                    // All queued keys go in one call; a key put twice while disconnected is sent
                    // with its last value only.
                    remote.commitConfigs(ParcelableMosesConfig(pending))
                    // Cleared only after the commit returns, so a failing commit leaves pending as
                    // it was.
                    pending.clear()
                }
            }
        } catch (e: RemoteException) {
            MosesLogger.debug(TAG) { "Remote error while connecting, wait for reconnect..." }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        MosesLogger.debug(TAG) { "Config service disconnected" }
        // Later puts go to pending until the service connects again; the snapshot stays as last
        // received.
        server = null
    }

    /**
     * Sends one written entry to the master, or keeps it until the service is connected.
     */
    private fun commit(write: (Bundle) -> Unit) {
        // The entry is written into its own Bundle first, so it can be sent alone or merged into
        // pending.
        val bundle = Bundle()
        write(bundle)
        synchronized(pending) {
            val remote = server
            if (remote == null) {
                // Merged into pending; a later put of the same key while disconnected replaces the
                // earlier value.
                pending.putAll(bundle)
                return
            }
            try {
                remote.commitConfigs(ParcelableMosesConfig(bundle))
            } catch (e: RemoteException) {
                // A failed send is kept in pending, which only onServiceConnected sends on.
                pending.putAll(bundle)
            }
        }
    }

    /**
     * Reads never look at pending, so a value put while disconnected reads as absent or old.
     */
    override fun contains(key: String) = config.contains(key)

    override fun get(key: String): Any? = config.get(key)

    override fun getBoolean(key: String): Boolean? = config.getBoolean(key)

    override fun getBoolean(key: String, defaultValue: Boolean) = config.getBoolean(key, defaultValue)

    override fun getBooleanArray(key: String): BooleanArray? = config.getBooleanArray(key)

    override fun getInt(key: String): Int? = config.getInt(key)

    override fun getInt(key: String, defaultValue: Int) = config.getInt(key, defaultValue)

    override fun getIntArray(key: String): IntArray? = config.getIntArray(key)

    override fun getLong(key: String): Long? = config.getLong(key)

    override fun getLong(key: String, defaultValue: Long) = config.getLong(key, defaultValue)

    override fun getLongArray(key: String): LongArray? = config.getLongArray(key)

    override fun getParcelable(key: String): Parcelable? = config.getParcelable(key)

    override fun getParcelableArray(key: String): Array<Parcelable>? = config.getParcelableArray(key)

    override fun getSerializable(key: String): Serializable? = config.getSerializable(key)

    override fun getString(key: String): String? = config.getString(key)

    override fun getString(key: String, defaultValue: String?): String? = config.getString(key, defaultValue)

    override fun getStringArray(key: String): Array<String>? = config.getStringArray(key)

    override fun putBoolean(key: String, value: Boolean) = commit { it.putBoolean(key, value) }

    override fun putBooleanArray(key: String, value: BooleanArray) = commit { it.putBooleanArray(key, value) }

    override fun putInt(key: String, value: Int) = commit { it.putInt(key, value) }

    override fun putIntArray(key: String, value: IntArray) = commit { it.putIntArray(key, value) }

    override fun putLong(key: String, value: Long) = commit { it.putLong(key, value) }

    override fun putLongArray(key: String, value: LongArray) = commit { it.putLongArray(key, value) }

    override fun putParcelable(key: String, value: Parcelable) = commit { it.putParcelable(key, value) }

    override fun putParcelableArray(key: String, value: Array<Parcelable>) = commit { it.putParcelableArray(key, value) }

    override fun putSerializable(key: String, value: Serializable) = commit { it.putSerializable(key, value) }

    override fun putString(key: String, value: String?) = commit { it.putString(key, value) }

    override fun putStringArray(key: String, value: Array<String>) = commit { it.putStringArray(key, value) }

    /**
     * The master refuses removal, so a client cannot ask for it either.
     */
    override fun remove(key: String) {
        throw UnsupportedOperationException("MosesConfigClient does't support remove() method")
    }
}
