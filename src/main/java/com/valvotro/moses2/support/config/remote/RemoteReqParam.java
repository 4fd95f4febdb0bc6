package com.valvotro.moses2.support.config.remote;

import com.google.gson.annotations.Expose;

/**
 * Request body of the remote config service: which product and app version asks.
 */
public final class RemoteReqParam {

    @Expose
    private final String productName;

    @Expose
    private final String appVersion;

    @Expose
    private final String platform;

    public RemoteReqParam(String productName, String appVersion, String platform) {
        this.productName = productName;
        this.appVersion = appVersion;
        this.platform = platform;
    }

    /**
     * The platform is "Android".
     */
    public RemoteReqParam(String productName, String appVersion) {
        this(productName, appVersion, "Android");
    }
}
