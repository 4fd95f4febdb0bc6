package com.valvotro.moses2.support.util;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.MosesContext;

/**
 * SharePrefrence
 */
public final class SPProvider {
    private static final String SP_FILE = "moses";
    public static final SPProvider INSTANCE = new SPProvider();

    private SPProvider() {

    }

    /**
     * 获取 sp
     *
     * @param mosesContext mosesContext
     */
    public final SharedPreferences getSharedPreferences(MosesContext mosesContext) {
        Intrinsics.checkParameterIsNotNull(mosesContext, "mosesContext");
        // Only this app can read the file. Every call returns the preferences for that one file.
        SharedPreferences sharedPreferences = mosesContext.getContext().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "mosesContext.context.get…LE, Context.MODE_PRIVATE)");
        return sharedPreferences;
    }

    /**
     * strategyParams
     */
    public static final String STRATEGY_PARAMS = "strategyParams";
}
