/*
 * A config source whose writes reach listeners at once: each put or remove first writes the Bundle
 * through ConfigSource, then calls notifyChange on the same thread, once per call.
 */
package com.valvotro.moses2.support.config

import android.os.Parcelable
import java.io.Serializable

/**
 * A source held inside MosesConfigMaster (startup and runtime values). It is always prepared,
 * and every write tells the listeners at once.
 */
class InternalConfigSource : ConfigSource() {

    /**
     * Always true, so MosesConfigMaster never skips this source.
     */
    override fun isPrepared() = true

    /**
     * Copies every entry of the given config over this source's, then notifies once.
     */
    fun putAll(config: ParcelableMosesConfig) {
        // Keys in the given config overwrite matching keys here and keys only here stay; three new
        // keys still give a single notice.
        getBundle().putAll(config.`getBundle$moses_support_release`())
        notifyChange()
    }

    override fun putBoolean(key: String, value: Boolean) {
        // The write comes first, so listeners that read this source from notifyChange already see
        // the new value.
        super.putBoolean(key, value)
        notifyChange()
    }

    override fun putBooleanArray(key: String, value: BooleanArray) {
        super.putBooleanArray(key, value)
        notifyChange()
    }

    override fun putInt(key: String, value: Int) {
        super.putInt(key, value)
        notifyChange()
    }

    override fun putIntArray(key: String, value: IntArray) {
        super.putIntArray(key, value)
        notifyChange()
    }

    override fun putLong(key: String, value: Long) {
        super.putLong(key, value)
        notifyChange()
    }

    override fun putLongArray(key: String, value: LongArray) {
        super.putLongArray(key, value)
        notifyChange()
    }

    override fun putParcelable(key: String, value: Parcelable) {
        super.putParcelable(key, value)
        notifyChange()
    }

    override fun putParcelableArray(key: String, value: Array<Parcelable>) {
        super.putParcelableArray(key, value)
        notifyChange()
    }

    override fun putSerializable(key: String, value: Serializable) {
        super.putSerializable(key, value)
        notifyChange()
    }

    override fun putString(key: String, value: String?) {
        super.putString(key, value)
        notifyChange()
    }

    override fun putStringArray(key: String, value: Array<String>) {
        super.putStringArray(key, value)
        notifyChange()
    }

    override fun remove(key: String) {
        // Listeners are told even when the key was not there.
        super.remove(key)
        notifyChange()
    }
}
