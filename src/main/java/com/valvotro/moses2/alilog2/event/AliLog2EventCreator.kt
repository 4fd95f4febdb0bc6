/*
 * Builds AliLog2Event records from a MosesContext: populate fills identity, device and time fields
 * from the environment, and createEvent then adds the caller's level, topic, module and content.
 * Content longer than 4000 characters is shrunk to a JSON summary, and map content is first
 * serialized with Gson.
 */
package com.valvotro.moses2.alilog2.event

import android.text.format.DateFormat
import com.google.gson.Gson
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.support.util.EventUuidGenerator

object AliLog2EventCreator {

    private val gson = Gson()
    private const val MAX_CONTENT_LENGTH = 4000

    // Oversized content is replaced by a JSON summary keeping only its head and tail
    private fun createSafeContent(rawContent: String): String {
        return if (rawContent.length <= MAX_CONTENT_LENGTH) rawContent
        else {
            // Keeps a quarter of the length, capped at 100, from each end; a 10000-character
            // string keeps its first and last 100 characters.
            gson.toJson(mapOf(
                    "msg" to "content too long",
                    "rawContent" to
                            ("${rawContent.subSequence(0, (rawContent.length / 4).coerceAtMost(100))}" +
                                    " ... " +
                                    "${rawContent.subSequence(rawContent.length - (rawContent.length / 4).coerceAtMost(100), rawContent.length)}")

            ))
        }
    }

    private fun formatTimestamp(timestamp: Long): String {
        // Pattern letter kk gives the hour of day as 1 to 24.
        return DateFormat.format("yyyy/MM/dd kk:mm:ss", timestamp).toString()
    }

    private fun populate(context: MosesContext, event: AliLog2Event) {
        val env = context.environment
        event.uuid = EventUuidGenerator.generate()
        event.userId = env.userId
        event.phone = protectPhone(env.phoneNumber)
        event.app = env.appName
        event.clientType = "android"
        event.os = env.platform + " " + env.platformVersion
        event.appVersion = env.appVersion
        event.deviceId = env.deviceId
        event.deviceBrand = env.brand
        event.deviceModel = env.model
        event.resolution = env.resolution
        event.timestamp = env.serverTime
        // Must follow the timestamp assignment, since it formats the value just set from server
        // time.
        event.timeFormat = formatTimestamp(event.timestamp)
    }

    // Masks characters 3..6 of the phone number
    private fun protectPhone(rawPhone: String?): String? {
        rawPhone ?: return rawPhone
        // Blank or short numbers come back unmasked, because the replaced range needs index 6 to
        // exist.
        if (rawPhone.isNullOrBlank() || rawPhone.length <= 6) return rawPhone
        // Four characters become four asterisks, so length is kept: "13812345678" becomes
        // "138****5678".
        return rawPhone.replaceRange(3..6, "****")
    }

    fun createEvent(mosesContext: MosesContext, level: Int, topic: String, module: String, subModule: String? = null, content: String): AliLog2Event {
        return AliLog2Event().apply {
            // Runs before the caller's fields are assigned.
            populate(mosesContext, this)
            this.level = level
            this.topic = topic
            this.module = module
            this.subModule = subModule
            this.content = createSafeContent(content)
        }
    }

    fun createEvent(mosesContext: MosesContext, level: Int, topic: String, module: String, subModule: String? = null, content: Map<String, Any?>): AliLog2Event {
        // The length limit applies to the serialized JSON string.
        return createEvent(mosesContext, level, topic, module, subModule, gson.toJson(content))
    }

}
