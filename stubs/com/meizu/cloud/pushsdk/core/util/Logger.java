// Stand-in for the push SDK core's logger (the SDK itself is not served): a small working
// replacement written from SessionChecker's calls. Prints to standard output.
package com.meizu.cloud.pushsdk.core.util;

public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        System.out.println("D/" + tag + ": " + message);
    }
}
