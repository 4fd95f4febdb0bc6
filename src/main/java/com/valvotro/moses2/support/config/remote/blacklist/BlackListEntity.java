/*
 * Gson-mapped holder for one url string; there is no setter, so only deserialization fills it.
 */
package com.valvotro.moses2.support.config.remote.blacklist;

import com.google.gson.annotations.Expose;

/**
 * One entry of read/EWT/urlBlackList/v1.
 */
public final class BlackListEntity {

    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
