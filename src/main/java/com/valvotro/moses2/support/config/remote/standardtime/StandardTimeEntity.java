package com.valvotro.moses2.support.config.remote.standardtime;

import com.google.gson.annotations.Expose;

/**
 * The server's current time from read/EWT/nowTimestamp/v1, in ms since the epoch.
 */
public final class StandardTimeEntity {

    @Expose
    private Long unixTimeStamp;

    public Long getUnixTimeStamp() {
        return unixTimeStamp;
    }

    public void setUnixTimeStamp(Long unixTimeStamp) {
        this.unixTimeStamp = unixTimeStamp;
    }
}
