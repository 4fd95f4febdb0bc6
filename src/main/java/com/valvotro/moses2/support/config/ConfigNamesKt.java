/*
 * Holds the string keys under which config values are stored and read. MosesConfigHelper's setters
 * write several of these keys through setConfig.
 */
package com.valvotro.moses2.support.config;

public final class ConfigNamesKt {

    /**
     * setEnabled stores a Boolean under this key, so read it with getBoolean.
     */
    public static final String CONF_ENABLED = "enabled";

    /**
     * setDebug stores a Boolean under this key.
     */
    public static final String CONF_DEBUG = "debug";

    public static final String CONF_LOG_LEVEL = "logLevel";

    /**
     * 上报服务地址
     */
    public static final String CONF_REPORT_URL = "reportUrl";

    public static final String CONF_SERVER_TIME_DIFF = "serverTimeDiff";

    /**
     * 远程配置服务地址
     */
    public static final String CONF_REMOTE_CONFIG_URL = "remoteConfUrl";

    public static final String CONF_REPORT_THRESHOLD = "reportThreshold";

    public static final String CONF_REPORT_BATCH_SIZE = "reportBatchSize";

    public static final String CONF_REPORT_PERIODIC_INTERVAL_MS = "reportPeriodicInterval";

    public static final String CONF_REPORT_PERIODIC_BATCH_SIZE = "reportPeriodicBatchSize";

    public static final String CONF_PLAY_SLICE_DURATION = "playSliceDuration";

    public static final String CONF_PRODUCT_NAME = "productName";

    /**
     * setChannel stores a String under this key.
     */
    public static final String CONF_CHANNEL = "channel";

    public static final String CONF_BLACK_LIST = "blackList";

    public static final String CONF_DEVICE_ID = "deviceId";

    public static final String CONF_APP_NAME = "appName";

    public static final String CONF_USER_ID = "userId";
}
