/*
 * Generic response wrapper whose four @Expose fields Gson maps, with the payload typed T in
 * resultList.
 */
package com.valvotro.moses2.support.config.remote;

import com.google.gson.annotations.Expose;

/**
 * RemoteConfig返回实体
 */
public class RemoteResp<T> {

    @Expose
    public String code;

    @Expose
    public String message;

    @Expose
    public boolean success;

    @Expose
    public T resultList;
}
