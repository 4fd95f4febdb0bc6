/*
 * Merges configuration from an ordered list of sources: each typed lookup walks the list front to
 * back, skips sources that are not prepared, and returns the first non-null value. Writes go to an
 * internal runtime source, which onAttached places at index 0, ahead of the startup source at
 * index 1, so runtime values win. Adding and removing sources is posted to a handler on the
 * context's main looper, so requests made before onAttached are discarded. Each list change, and
 * each change reported by a source, calls notifyChange.
 */
package com.valvotro.moses2.support.config

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import com.valvotro.moses2.MosesComponent
import com.valvotro.moses2.MosesConfig
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.support.util.MosesAsserts
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

class MosesConfigMaster : AbstractMosesConfig(), MosesComponent, Handler.Callback,
    MosesConfig.ChangeListener, MutableMosesConfig, ParcelableMosesConfigSupport {

    companion object {
        const val MSG_ADD_SOURCE = 0x01
        const val MSG_REMOVE_SOURCE = 0x02
    }

    private var handler: Handler? = null
    private var mosesContext: MosesContext? = null
    /**
     * List order is lookup priority. CopyOnWriteArrayList iterates over a snapshot, so sources
     * added or removed during a lookup do not break the loop.
     */
    private val sources: MutableList<ConfigSource> = CopyOnWriteArrayList()

    private val runtimeConfigSource = InternalConfigSource()
    private val startupConfigSource = InternalConfigSource()

    /**
     * A null index appends the source with the lowest priority. onAttached is forwarded here only
     * if the context is already set; otherwise the loop in onAttached attaches it.
     */
    private fun addSourceInternal(source: ConfigSource, index: Int? = null) {
        sources.add(index ?: sources.size, source)
        source.addChangeListener(this)
        mosesContext?.also {
            source.onAttached(it)
        }
        notifyChange()
    }

    /**
     * The return inside the inline lambda exits the whole function, while return@forEach only
     * skips a source. For example, with [runtime, startup] where runtime has no key "a" and
     * startup returns 5, the result is 5. With no match the result is null.
     */
    private fun <T> getFromMultipleSource(key: String, getFromSingleSource: (ConfigSource, String) -> T?): T? {
        sources.forEach { source ->
            if (!source.isPrepared()) {
                return@forEach
            }
            getFromSingleSource.invoke(source, key)?.also {
                return it
            }
        }
        return null
    }

    /**
     * Before onAttached, handler is null, so nothing is sent and the source is never added.
     */
    private fun notifyAddSource(source: ConfigSource) {
        handler?.obtainMessage(MSG_ADD_SOURCE, source)?.also { it.sendToTarget() }
    }

    private fun notifyRemoveSource(source: ConfigSource) {
        handler?.obtainMessage(MSG_REMOVE_SOURCE, source)?.also { it.sendToTarget() }
    }

    /**
     * Only the first matching entry is removed. Nothing happens, including no notification, if the
     * source is not in the list.
     */
    private fun removeSourceInternal(source: ConfigSource) {
        if (sources.remove(source)) {
            source.removeChangeListener(this)
            mosesContext?.also {
                source.onDetached()
            }
            notifyChange()
        }
    }

    fun addSource(source: ConfigSource) = notifyAddSource(source)

    /**
     * Unlike the typed getters, this checks every source, prepared or not.
     */
    override fun contains(key: String) = sources.any { it.contains(key) }

    override fun get(key: String): Any? = getFromMultipleSource(key) { src, k ->
        src.get(k)
    }

    override fun getBoolean(key: String) = getFromMultipleSource(key) { src, k ->
        src.getBoolean(k)
    }

    /**
     * The default is used only when no prepared source returns a non-null value.
     */
    override fun getBoolean(key: String, defaultValue: Boolean) = getBoolean(key) ?: defaultValue

    override fun getBooleanArray(key: String) = getFromMultipleSource(key) { src, k ->
        src.getBooleanArray(k)
    }

    override fun getInt(key: String, defaultValue: Int) = getInt(key) ?: defaultValue

    override fun getInt(key: String) = getFromMultipleSource(key) { src, k ->
        src.getInt(k)
    }

    override fun getIntArray(key: String) = getFromMultipleSource(key) { src, k ->
        src.getIntArray(k)
    }

    override fun getLong(key: String, defaultValue: Long) = getLong(key) ?: defaultValue

    override fun getLong(key: String) = getFromMultipleSource(key) { src, k ->
        src.getLong(k)
    }

    override fun getLongArray(key: String) = getFromMultipleSource(key) { src, k ->
        src.getLongArray(k)
    }

    override fun getParcelable(key: String) = getFromMultipleSource(key) { src, k ->
        src.getParcelable(k)
    }

    override fun getParcelableArray(key: String): Array<Parcelable>? = getFromMultipleSource(key) { src, k ->
        src.getParcelableArray(k)
    }

    override fun getSerializable(key: String) = getFromMultipleSource(key) { src, k ->
        src.getSerializable(k)
    }

    override fun getString(key: String) = getFromMultipleSource(key) { src, k ->
        src.getString(k)
    }

    override fun getString(key: String, defaultValue: String) = getString(key) ?: defaultValue

    override fun getStringArray(key: String): Array<String>? = getFromMultipleSource(key) { src, k ->
        src.getStringArray(k)
    }

    /**
     * Unknown message codes are still reported as handled. obj must be a ConfigSource, since the
     * cast would fail otherwise.
     */
    override fun handleMessage(message: Message) = when (message.what) {
        MSG_ADD_SOURCE -> {
            addSourceInternal(message.obj as ConfigSource)
            true
        }
        MSG_REMOVE_SOURCE -> {
            removeSourceInternal(message.obj as ConfigSource)
            true
        }
        else -> true
    }

    override fun obtainParcelableMosesConfig(): ParcelableMosesConfig {
        val bundle = Bundle()
        // Lower-priority sources are written first so earlier sources win
        sources.reversed().forEach {
            bundle.putAll(it.getBundle())
        }
        return ParcelableMosesConfig(bundle)
    }

    /**
     * The null check makes repeat calls no-ops. The handler is created first so later add and
     * remove requests can be delivered. mosesContext is set only after the two internal sources
     * are inserted, so the loop below attaches each source exactly once.
     */
    override fun onAttached(mosesContext: MosesContext) {
        MosesAsserts.INSTANCE.assertMosesMainThread("MosesConfigMaster.attachContext()")
        if (this.mosesContext == null) {
            handler = Handler(mosesContext.mainLooper, this)
            addSourceInternal(runtimeConfigSource, 0)
            addSourceInternal(startupConfigSource, 1)
            this.mosesContext = mosesContext
            sources.forEach {
                it.onAttached(mosesContext)
            }
        }
    }

    override fun onDetached() {
    }

    /**
     * Forwards a change from any source to this config's own listeners.
     */
    override fun onMosesConfigChanged(config: MosesConfig) = notifyChange()

    /**
     * Lets the caller fill the startup source, whose values rank below runtime puts.
     */
    fun onStartupConfig(setups: (ConfigSource) -> Unit) = setups.invoke(startupConfigSource)

    fun putAll(config: ParcelableMosesConfig) {
        runtimeConfigSource.putAll(config)
    }

    /**
     * Every put writes to the runtime source, overriding any startup value for the same key.
     */
    override fun putBoolean(key: String, value: Boolean) = runtimeConfigSource.putBoolean(key, value)

    override fun putBooleanArray(key: String, value: BooleanArray) = runtimeConfigSource.putBooleanArray(key, value)

    override fun putInt(key: String, value: Int) = runtimeConfigSource.putInt(key, value)

    override fun putIntArray(key: String, value: IntArray) = runtimeConfigSource.putIntArray(key, value)

    override fun putLong(key: String, value: Long) = runtimeConfigSource.putLong(key, value)

    override fun putLongArray(key: String, value: LongArray) = runtimeConfigSource.putLongArray(key, value)

    override fun putParcelable(key: String, value: Parcelable) = runtimeConfigSource.putParcelable(key, value)

    override fun putParcelableArray(key: String, value: Array<Parcelable>) =
        runtimeConfigSource.putParcelableArray(key, value)

    override fun putSerializable(key: String, value: Serializable) = runtimeConfigSource.putSerializable(key, value)

    override fun putString(key: String, value: String) = runtimeConfigSource.putString(key, value)

    override fun putStringArray(key: String, value: Array<String>) = runtimeConfigSource.putStringArray(key, value)

    /**
     * Throws for any key, so values can only be overwritten through this class.
     */
    override fun remove(key: String) {
        throw UnsupportedOperationException("MosesConfigMaster does't support remove() method")
    }

    /**
     * Removal takes effect when the message runs on the main looper, and until then the source
     * still answers lookups.
     */
    fun removeSource(source: ConfigSource) = notifyRemoveSource(source)
}
