/*
 * Carries the settings Moses2.init starts with, copied once from a Builder into read-only
 * properties. The builder starts from defaults: enabled, not debug, logging on at info level,
 * empty product name, app name and report URL, and null for every optional value. Each setter
 * returns the builder so calls can chain, and build makes a new StartParams from the builder's
 * current fields, so reassigning a builder field later leaves an already built StartParams
 * unchanged.
 */
package com.valvotro.moses2.support

import com.valvotro.moses2.ComponentProvider
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.UserIdentityProvider

/**
 * 启动参数，由 [Builder] 创建，交给 Moses2.init。
 */
class StartParams private constructor(builder: Builder) {
    val enabled: Boolean = builder.enabled
    val debug: Boolean = builder.debug
    /**
     * Empty unless the builder set it; nothing here checks the value.
     */
    val productName: String = builder.productName
    val appName: String = builder.appName
    val reportUrl: String = builder.reportUrl
    val remoteConfUrl: String? = builder.remoteConfUrl
    val channel: String? = builder.channel
    val deviceId: String? = builder.deviceId
    val logEnabled: Boolean = builder.logEnabled
    val logLevel: Int = builder.logLevel
    /**
     * The very array given to Builder.loggers, not a copy; null when that setter was never called.
     */
    val loggers: Array<out MosesLogger>? = builder.loggers
    val componentProvider: ComponentProvider? = builder.componentProvider
    val userIdentityProvider: UserIdentityProvider? = builder.userIdentityProvider

    override fun toString(): String {
        // Loggers are shown only as a count, 0 when none were set.
        return "StartParams(enabled=$enabled, debug=$debug, productName=$productName, appName=$appName, " +
                "reportUrl=$reportUrl, remoteConfUrl=$remoteConfUrl, channel=$channel, deviceId=$deviceId, " +
                "logEnabled=$logEnabled, logLevel=$logLevel, loggers=${loggers?.size ?: 0}, " +
                "componentProvider=$componentProvider, userIdentityProvider=$userIdentityProvider)"
    }

    class Builder {
        internal var enabled = true
        internal var debug = false
        internal var productName = ""
        internal var appName = ""
        internal var reportUrl = ""
        internal var remoteConfUrl: String? = null
        internal var channel: String? = null
        internal var deviceId: String? = null
        internal var logEnabled = true
        internal var logLevel = MosesLogger.LEVEL_INFO
        internal var loggers: Array<out MosesLogger>? = null
        internal var componentProvider: ComponentProvider? = null
        internal var userIdentityProvider: UserIdentityProvider? = null

        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun productName(productName: String) = apply { this.productName = productName }

        fun appName(appName: String) = apply { this.appName = appName }

        fun reportUrl(reportUrl: String) = apply { this.reportUrl = reportUrl }

        fun remoteConfUrl(remoteConfUrl: String?) = apply { this.remoteConfUrl = remoteConfUrl }

        fun channel(channel: String?) = apply { this.channel = channel }

        /**
         * Without one, a device id is made by DeviceUuidFactory.
         */
        fun deviceId(deviceId: String?) = apply { this.deviceId = deviceId }

        fun logEnabled(logEnabled: Boolean) = apply { this.logEnabled = logEnabled }

        fun logLevel(logLevel: Int) = apply { this.logLevel = logLevel }

        /**
         * The vararg arrives as an array, so calling this with no arguments stores an empty array
         * rather than null.
         */
        fun loggers(vararg loggers: MosesLogger) = apply { this.loggers = loggers }

        fun componentProvider(provider: ComponentProvider?) = apply { this.componentProvider = provider }

        fun userIdentityProvider(provider: UserIdentityProvider?) = apply { this.userIdentityProvider = provider }

        fun build() = StartParams(this)
    }
}
