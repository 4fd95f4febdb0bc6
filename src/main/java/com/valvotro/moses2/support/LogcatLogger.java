package com.valvotro.moses2.support;

import android.util.Log;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.MosesLogger;

@Metadata(mv = {1, 1, 13}, d1 = {"\u0000&\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0000\n\u0002\u0010\b\n\u0000\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0003\n\u0000\u0018\u00002\u00020\u0001B\u0005¢\u0006\u0002\u0010\u0002J*\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\b2\b\u0010\n\u001a\u0004\u0018\u00010\u000bH\u0016¨\u0006\f"}, d2 = {"Lcom/valvotro/moses2/support/LogcatLogger;", "Lcom/valvotro/moses2/MosesLogger;", "()V", "log", "", "level", "", "tag", "", "msg", "cause", "", "moses-support_release"})
public final class LogcatLogger extends MosesLogger {
    @Override
    public void log(int level, String tag, String msg, Throwable cause) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        // Levels 1..6 map to verbose, debug, info, warn, error with cause, error
        switch (level) {
            case MosesLogger.LEVEL_TRACE:
                Log.v(tag, msg);
                break;
            case MosesLogger.LEVEL_DEBUG:
                Log.d(tag, msg);
                break;
            case MosesLogger.LEVEL_INFO:
                Log.i(tag, msg);
                break;
            case MosesLogger.LEVEL_WARN:
                Log.w(tag, msg);
                break;
            case MosesLogger.LEVEL_ERROR:
                Log.e(tag, msg, cause);
                break;
            case MosesLogger.LEVEL_ASSERT:
                Log.e(tag, msg);
                break;
        }
    }
}
