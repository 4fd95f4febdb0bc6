package com.valvotro.moses2.support.util;

import kotlin._Assertions;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.support.Moses2;

/**
 * 用于断言
 */
public final class MosesAsserts {
    public static final MosesAsserts INSTANCE = new MosesAsserts();

    private MosesAsserts() {

    }

    /**
     * 当 [value] 为 false 时：启用断言则抛出错误，否则通过 MosesLogger 记录
     *
     * @param value      判定值
     * @param lazyMessage 断言的 message
     */
    public final void assertLazy(boolean value, Function0<? extends Object> lazyMessage) {
        Intrinsics.checkParameterIsNotNull(lazyMessage, "lazyMessage");
        // With Kotlin assertions enabled, a false value throws here and never reaches the logger.
        // The message supplier runs only when the value is false.
        if (_Assertions.ENABLED && !value) {
            Object message = lazyMessage.invoke();
            throw new AssertionError(message);
        }
        // Reached with a false value only when assertions are disabled, so the failure is logged
        // instead of thrown.
        if (!value) {
            MosesLogger.Companion.assertLazy(new Function0<String>() {
                @Override
                public final String invoke() {
                    // The supplier's result has toString() called on it, so it must not return
                    // null.
                    return lazyMessage.invoke().toString();
                }
            });
        }
    }

    /**
     * 当 [value] 为 false 时：启用断言则抛出错误，否则通过 MosesLogger 记录
     *
     * @param value  判定值
     * @param message 断言的 message
     */
    public final void assertMessage(boolean value, Object message) {
        // The message must be non-null even when the value is true, because this check runs first.
        Intrinsics.checkParameterIsNotNull(message, "message");
        if (_Assertions.ENABLED && !value) {
            throw new AssertionError(message);
        }
        if (!value) {
            MosesLogger.Companion.assertMessage(message.toString());
        }
    }

    /**
     * 当 [value] 为 false 时：启用断言则抛出错误，否则通过 MosesLogger 记录
     *
     * @param value      判定值
     * @param tag        MosesLogger 所需的 TAG
     * @param lazyMessage 断言的 message
     */
    public final void assertTaggedLazy(boolean value, String tag, Function0<? extends Object> lazyMessage) {
        // Both arguments are checked before the value, so a null tag or supplier fails even when
        // the assertion holds.
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(lazyMessage, "lazyMessage");
        if (_Assertions.ENABLED && !value) {
            Object message = lazyMessage.invoke();
            throw new AssertionError(message);
        }
        if (!value) {
            MosesLogger.Companion.assertLazyTagged(tag, new Function0<String>() {
                @Override
                public final String invoke() {
                    return lazyMessage.invoke().toString();
                }
            });
        }
    }

    /**
     * 当 [value] 为 false 时：启用断言则抛出错误，否则通过 MosesLogger 记录
     *
     * @param value  判定值
     * @param tag   MosesLogger 所需的 TAG
     * @param message 断言的 message
     */
    public final void assertTaggedMessage(boolean value, String tag, Object message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(message, "message");
        if (_Assertions.ENABLED && !value) {
            throw new AssertionError(message);
        }
        if (!value) {
            MosesLogger.Companion.assertTagged(tag, message.toString());
        }
    }

    /**
     * @param target 目标字符串
     */
    public final void assertMosesMainThread(String target) {
        Intrinsics.checkParameterIsNotNull(target, "target");
        // Passes when the calling thread is the moses context's main looper thread. The message
        // text is built only on a mismatch.
        assertLazy(
                Intrinsics.areEqual(Moses2.getMosesContext().getMainLooper().getThread(), Thread.currentThread()),
                new Function0<String>() {
                    @Override
                    public final String invoke() {
                        return target + " should run in moses main thread";
                    }
                });
    }
}
