package com.valvotro.moses2.support.config

import android.os.Bundle
import android.os.Parcelable
import com.valvotro.moses2.MosesComponent
import com.valvotro.moses2.MosesContext
import java.io.Serializable

/**
 * One source of config values that MosesConfigMaster reads through. Puts write into the source's
 * Bundle without telling listeners; a writer calls notifyChange once it is done.
 */
abstract class ConfigSource : BaseMosesConfig(), MutableMosesConfig, MosesComponent {

    /**
     * MosesConfigMaster skips a source that is not prepared.
     */
    abstract fun isPrepared(): Boolean

    /**
     * The live Bundle of this source.
     */
    fun getBundle(): Bundle = `getBundle$moses_support_release`()

    override fun onAttached(mosesContext: MosesContext) {
    }

    override fun onDetached() {
    }

    override fun putBoolean(key: String, value: Boolean) = getBundle().putBoolean(key, value)

    override fun putBooleanArray(key: String, value: BooleanArray) = getBundle().putBooleanArray(key, value)

    override fun putInt(key: String, value: Int) = getBundle().putInt(key, value)

    override fun putIntArray(key: String, value: IntArray) = getBundle().putIntArray(key, value)

    override fun putLong(key: String, value: Long) = getBundle().putLong(key, value)

    override fun putLongArray(key: String, value: LongArray) = getBundle().putLongArray(key, value)

    override fun putParcelable(key: String, value: Parcelable) = getBundle().putParcelable(key, value)

    override fun putParcelableArray(key: String, value: Array<Parcelable>) = getBundle().putParcelableArray(key, value)

    override fun putSerializable(key: String, value: Serializable) = getBundle().putSerializable(key, value)

    override fun putString(key: String, value: String?) = getBundle().putString(key, value)

    override fun putStringArray(key: String, value: Array<String>) = getBundle().putStringArray(key, value)

    override fun remove(key: String) = getBundle().remove(key)
}
