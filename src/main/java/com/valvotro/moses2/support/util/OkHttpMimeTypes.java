/*
 * Builds one OkHttp media type for JSON with a UTF-8 charset once, when the class loads, and
 * exposes it as a constant.
 */
package com.valvotro.moses2.support.util;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;

/**
 * okHttp 依赖常用变量
 */
public final class OkHttpMimeTypes {
    public static final OkHttpMimeTypes INSTANCE = new OkHttpMimeTypes();

    private OkHttpMimeTypes() {

    }

    public static final MediaType JSON;
    static {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // MediaType.parse returns null for text it cannot read, so this check fails class loading
        // instead of leaving JSON null.
        Intrinsics.checkExpressionValueIsNotNull(mediaType, "MediaType.parse(\"application/json; charset=utf-8\")");
        JSON = mediaType;
    }
}
