/*
 * Static helpers that read app, telephony, display and network facts from a Context and return
 * null or "" where the platform gives no value. The telephony reads share one lookup of the
 * TelephonyManager service. The phone number, IMEI and IMSI reads catch SecurityException, so a
 * missing permission yields null instead of a crash. getClientIp walks the network interfaces and
 * stops at the first non-loopback IPv4 address it finds.
 */
package com.valvotro.moses2.support.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for the environment. A value the app may not read (no permission, no SIM) is null.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getAppVersion(Context context) {
        try {
            // Asks for the running package's own PackageInfo; a NameNotFoundException yields null
            // rather than propagating.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        // getSystemService returns null when the service is absent, which is why each caller
        // checks the manager before using it.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The name of the mobile network operator. */
    public static String getProvidersName(Context context) {
        TelephonyManager manager = telephony(context);
        return manager != null ? manager.getNetworkOperatorName() : null;
    }

    public static String getNativePhoneNumber(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            return manager != null ? manager.getLine1Number() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            return manager != null ? manager.getDeviceId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager manager = telephony(context);
            return manager != null ? manager.getSubscriberId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Screen size in pixels, as width x height. */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a display 1080 pixels wide and 1920 high gives "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** The first IPv4 address of this device that is not a loopback address, or "" without one. */
    public static String getClientIp(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped, and the order in which the platform
                    // lists interfaces decides which match comes first.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the search with "", the same result as finding no match; for
            // example, a null interface list makes Collections.list throw.
            return "";
        }
        return "";
    }
}
