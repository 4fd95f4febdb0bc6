package com.valvotro.moses2.alilog2.conf

import com.google.gson.Gson
import java.io.InputStream
import java.io.InputStreamReader

/**
 * The log service endpoint ([region], [project], [store]) and, per topic, its report policies by
 * name (see [PolicyConfig]), read from a JSON config asset.
 */
class AliLog2Config {
    var region: String? = null
    var project: String? = null
    var store: String? = null
    var topics: Map<String, Map<String, PolicyConfig>>? = null

    companion object {
        private val gson = Gson()

        /**
         * Reads a config from JSON and closes the stream; null for an empty stream.
         */
        fun parse(stream: InputStream): AliLog2Config? {
            return InputStreamReader(stream, Charsets.UTF_8).use {
                gson.fromJson(it, AliLog2Config::class.java)
            }
        }
    }
}
