package com.valvotro.moses2.support.util

import android.annotation.SuppressLint
import android.provider.Settings
import com.valvotro.moses2.MosesContext
import java.util.UUID

/**
 * 设备唯一标识。
 * <p>Made once from ANDROID_ID (or at random when it is missing or the known shared value) and
 * kept in the moses preferences, so the same id comes back on every later start.</p>
 */
class DeviceUuidFactory(private val mosesContext: MosesContext) {

    @SuppressLint("HardwareIds")
    fun getDeviceUuid(): String {
        val preferences = SPProvider.INSTANCE.getSharedPreferences(mosesContext)
        preferences.getString(KEY_DEVICE_UUID, null)?.let { return it }

        val androidId = Settings.Secure.getString(mosesContext.context.contentResolver, Settings.Secure.ANDROID_ID)
        val uuid = if (androidId.isNullOrEmpty() || androidId == SHARED_ANDROID_ID) {
            UUID.randomUUID()
        } else {
            UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8))
        }.toString()
        preferences.edit().putString(KEY_DEVICE_UUID, uuid).apply()
        return uuid
    }

    companion object {
        private const val KEY_DEVICE_UUID = "deviceUuid"

        /**
         * The ANDROID_ID many devices of one old Android release share.
         */
        private const val SHARED_ANDROID_ID = "9774d56d682e549c"
    }
}
