package com.valvotro.moses2.support.util;

import android.os.SystemClock;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 失败重试策略
 *
 * @property delayInitial 初次失败后的等待时间
 * @property delayStep 每次失败后的等待时间递增量
 * @property delayMax 最大等待时间
 * @property maxCount 最大重试次数
 */
public final class RetryPolicy {
    private final long delayInitial;
    private final long delayStep;
    private final long delayMax;
    private final int maxCount;

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006", d2 = {"Lcom/valvotro/moses2/support/util/RetryPolicy$Companion;", "", "()V", "RETRY_INFINITE", "", "RETRY_NONE", "moses-support_release"})
    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * @param delayInitial 初次失败后的等待时间
     * @param delayStep    每次失败后的等待时间递增量
     * @param delayMax     最大等待时间
     * @param maxCount     最大重试次数
     */
    public RetryPolicy(long delayInitial, long delayStep, long delayMax, int maxCount) {
        super();
        this.delayInitial = delayInitial;
        this.delayStep = delayStep;
        this.delayMax = delayMax;
        this.maxCount = maxCount;
    }

    /**
     * 拷贝构造
     *
     * @param retryPolicy 用于拷贝的 [RetryPolicy]
     */
    public RetryPolicy(RetryPolicy retryPolicy) {
        this(retryPolicy.delayInitial, retryPolicy.delayStep, retryPolicy.delayMax, retryPolicy.maxCount);
    }

    /**
     * 当前重试等待时间
     */
    private final long getCurrentDelay() {
        return Math.min(this.delayMax, this.delayInitial + this.delayStep * (this.failureCount - 1));
    }

    /**
     * 剩余的重试次数
     */
    private final int getRetryRemain() {
        return this.maxCount < 0 ? Integer.MAX_VALUE : this.maxCount - this.failureCount;
    }

    /**
     * 是否应该重试
     */
    private final boolean shouldRetry() {
        if (this.failureCount > 0) {
            if (this.maxCount >= 0) {
                if (this.failureCount > this.maxCount) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 上次失败的时间
     */
    private long lastFailureTime;

    /**
     * 失败的次数
     */
    private int failureCount;

    /**
     * 下次重试的时间点（基于 SystemClock.elapsedRealtime），不应重试时返回 0
     */
    public final long getNextRetry() {
        if (!this.shouldRetry()) {
            return 0;
        }
        return Math.max(0, this.lastFailureTime + this.getCurrentDelay());
    }

    public final boolean hasRetryRemain() {
        return this.getRetryRemain() > 0;
    }

    public final void onFailure() {
        ++this.failureCount;
        lastFailureTime = SystemClock.elapsedRealtime();
    }

    /**
     * 重置状态
     */
    public final void reset() {
        this.failureCount = 0;
        this.lastFailureTime = 0L;
    }

    public static final int RETRY_NONE = 0;

    public static final int RETRY_INFINITE = -1;

    public static final Companion Companion;

    static {
        Companion = new Companion(null);
    }

}
