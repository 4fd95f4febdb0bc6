/*
 * Read-only facts that each implementation supplies. Every getter returns a String except
 * getServerTime, a long, which AliLogEventSource uses to stamp each event it creates.
 */
package com.valvotro.moses2;

/**
 * Facts about the app, device and user that events carry.
 */
public interface MosesEnvironment {
    String getPlatform();

    String getPlatformVersion();

    String getAppName();

    String getAppVersion();

    String getMosesVersion();

    String getChannel();

    String getPhoneNumber();

    String getImei();

    String getImsi();

    String getDeviceId();

    String getUserId();

    String getModel();

    String getResolution();

    String getCarrier();

    String getLanguage();

    String getBrand();

    long getServerTime();

    String getClientIp();
}
