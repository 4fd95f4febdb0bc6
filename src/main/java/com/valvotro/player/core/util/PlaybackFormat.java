package com.valvotro.player.core.util;

import java.util.Locale;

/**
 * Readable forms of player values for the logs.
 */
public final class PlaybackFormat {
    private PlaybackFormat() {
    }

    /** The name of a player state (1 idle, 2 buffering, 3 ready, 4 ended, 5 error). */
    public static String formatState(int state) {
        switch (state) {
            case 1:
                return "IDLE";
            case 2:
                return "BUFFERING";
            case 3:
                return "READY";
            case 4:
                return "ENDED";
            case 5:
                return "ERROR";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /** A time in milliseconds as m:ss.SSS. */
    public static String formatTime(int timeMs) {
        return String.format(Locale.US, "%d:%02d.%03d", timeMs / 60000, timeMs / 1000 % 60, timeMs % 1000);
    }
}
