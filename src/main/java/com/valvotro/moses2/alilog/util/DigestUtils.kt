package com.valvotro.moses2.alilog.util

import android.util.Base64
import java.security.MessageDigest
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Digests for the log service's PutLogs request: the body's Content-MD5 and the request signature.
 */
object DigestUtils {

    /**
     * MD5 of [bytes] as 32 upper-case hex digits, the form the log service expects in Content-MD5.
     */
    fun md5Crypt(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("MD5").digest(bytes)
        val builder = StringBuilder(digest.size * 2)
        for (b in digest) {
            builder.append(String.format(Locale.US, "%02X", b.toInt() and 0xff))
        }
        return builder.toString()
    }

    /**
     * Signs a request as the log service checks it: hmac-sha1 with [accessSecret] over
     * "VERB\nContent-MD5\nContent-Type\nDate\n" + the x-log-/x-acs- headers (names in lower case,
     * sorted, "name:value" one a line) + "\n" + [resourceUri] (+ "?" + [urlParams] when given),
     * base64-encoded and returned as "LOG accessKey:signature".
     */
    fun computeSignature(accessKey: String, accessSecret: String, method: String,
                         headers: Map<String, String>, resourceUri: String, urlParams: String?): String {
        val builder = StringBuilder()
        builder.append(method).append('\n')
        builder.append(headers["Content-MD5"] ?: "").append('\n')
        builder.append(headers["Content-Type"] ?: "").append('\n')
        builder.append(headers["Date"] ?: "").append('\n')
        headers.entries
                .filter { it.key.lowercase(Locale.US).let { name -> name.startsWith("x-log-") || name.startsWith("x-acs-") } }
                .map { it.key.lowercase(Locale.US) to it.value }
                .sortedBy { it.first }
                .forEach { builder.append(it.first).append(':').append(it.second).append('\n') }
        builder.append(resourceUri)
        if (!urlParams.isNullOrEmpty()) {
            builder.append('?').append(urlParams)
        }
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(accessSecret.toByteArray(Charsets.UTF_8), "HmacSHA1"))
        val signature = Base64.encodeToString(mac.doFinal(builder.toString().toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        return "LOG $accessKey:$signature"
    }
}
