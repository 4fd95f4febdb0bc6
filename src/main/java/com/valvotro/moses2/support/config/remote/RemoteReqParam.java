package com.valvotro.moses2.support.config.remote;

import com.google.gson.annotations.Expose;

import kotlin.jvm.internal.DefaultConstructorMarker;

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
     * Bit 4 of mask leaves platform at its default, "Android".
     */
    public RemoteReqParam(String productName, String appVersion, String platform, int mask, DefaultConstructorMarker marker) {
        this(productName, appVersion, (mask & 4) != 0 ? "Android" : platform);
    }

    public RemoteReqParam(String productName, String appVersion) {
        this(productName, appVersion, null, 4, null);
    }
}
