package com.valvotro.moses2.support.config.remote;

import b.Metadata;
import b.f.b.DefaultConstructorMarker;
import b.f.b.Intrinsics;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.support.util.CachePolicy;
import com.valvotro.moses2.support.util.RetryPolicy;
import com.valvotro.moses2.support.util.SPProvider;

@Metadata(
    a = {1, 1, 13},
    b = {"\0>\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0010\t\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0015\b&\u0018\0 )*\u0004\b\0\u0010\u00012\b\u0012\u0004\u0012\u0002H\u00010\u0002:\u0001)B\u001b\u0012\n\b\u0002\u0010\u0003\u001a\u0004\u0018\u00010\u0004\u0012\b\b\u0002\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J \u0010\f\u001a\u00020\t2\u0006\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0005\u001a\u00020\u0006H\u0002J\r\u0010\u0011\u001a\u00020\u0012H\0\u00a2\u0006\u0002\b\u0013J\b\u0010\u0014\u001a\u00020\u0015H&J\u0010\u0010\u0016\u001a\u00020\u00102\u0006\u0010\r\u001a\u00020\u000eH\u0002J\u0015\u0010\u0017\u001a\u00020\u00122\u0006\u0010\n\u001a\u00028\0H\u0016\u00a2\u0006\u0002\u0010\u0018J\u0015\u0010\u0019\u001a\u00020\u00122\u0006\u0010\n\u001a\u00028\0H\u0016\u00a2\u0006\u0002\u0010\u0018J\b\u0010\u001a\u001a\u00020\u0012H\u0016J\u0010\u0010\u001b\u001a\u00020\u00122\u0006\u0010\r\u001a\u00020\u000eH&J\b\u0010\u001c\u001a\u00020\u0012H\u0015J\u0017\u0010\u001d\u001a\u0004\u0018\u00018\u00002\u0006\u0010\r\u001a\u00020\u000eH&\u00a2\u0006\u0002\u0010\u001eJ\u0015\u0010\u001f\u001a\u00020\u00122\u0006\u0010 \u001a\u00028\0H\u0015\u00a2\u0006\u0002\u0010\u0018J\u001d\u0010!\u001a\u00020\t2\u0006\u0010\r\u001a\u00020\u000e2\u0006\u0010 \u001a\u00028\0H&\u00a2\u0006\u0002\u0010\"J\u0018\u0010#\u001a\u00020\u00122\u0006\u0010$\u001a\u00020\t2\u0006\u0010%\u001a\u00020\tH\u0004J/\u0010&\u001a\u00020\u00122\u0006\u0010$\u001a\u00020\t2\u0006\u0010%\u001a\u00020\t2\b\u0010\n\u001a\u0004\u0018\u00018\u00002\u0006\u0010\b\u001a\u00020\tH\u0016\u00a2\u0006\u0002\u0010'J\u0018\u0010(\u001a\u00020\u00122\u0006\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u0010H\u0002R\u000e\u0010\b\u001a\u00020\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0012\u0010\n\u001a\u0004\u0018\u00018\0X\u0082\u000e\u00a2\u0006\u0004\n\u0002\u0010\u000b\u00a8\u0006*"},
    c = {"Lcom/valvotro/moses2/support/config/remote/CacheableConfigLoader;", "T", "Lcom/valvotro/moses2/support/config/remote/AsyncConfigLoader;", "retryPolicy", "Lcom/valvotro/moses2/support/util/RetryPolicy;", "cachePolicy", "Lcom/valvotro/moses2/support/util/CachePolicy;", "(Lcom/valvotro/moses2/support/util/RetryPolicy;Lcom/valvotro/moses2/support/util/CachePolicy;)V", "cacheExpired", "", "cachedResult", "Ljava/lang/Object;", "checkCache", "mosesContext", "Lcom/valvotro/moses2/MosesContext;", "cacheTime", "", "clearCache", "", "clearCache$moses_support_release", "getCacheKey", "", "getCacheTime", "onCacheExpired", "(Ljava/lang/Object;)V", "onCacheHit", "onCacheMissing", "onClearCache", "onLoadFailure", "onLoadFromCache", "(Lcom/valvotro/moses2/MosesContext;)Ljava/lang/Object;", "onLoadSuccess", "result", "onSaveIntoCache", "(Lcom/valvotro/moses2/MosesContext;Ljava/lang/Object;)Z", "onStart", "retry", "willRetryOnFailure", "onStartWithCache", "(ZZLjava/lang/Object;Z)V", "setCacheTime", "Companion", "moses-support_release"}
)
public abstract class CacheableConfigLoader<T> extends AsyncConfigLoader<T> {
    private T cachedResult;
    private boolean cacheExpired;
    private final CachePolicy cachePolicy;
    public static final CacheableConfigLoader.Companion Companion = new CacheableConfigLoader.Companion(null);
    public final static String CACHE_KEY_PREFIX = "cache_time_";
    @Metadata(
        a = {1, 1, 13},
        b = {"\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005"},
        c = {"Lcom/valvotro/moses2/support/config/remote/CacheableConfigLoader$Companion;", "", "()V", "CACHE_KEY_PREFIX", "", "moses-support_release"}
    )
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultconstructormarker) {
            this();
        }
    }

    private final boolean checkCache(MosesContext context, long cacheTime, CachePolicy cachePolicy) {
        return cacheTime > 0 && (context.getEnvironment().getServerTime() - cacheTime) < cachePolicy.getExpire();
    }

    private final long getCacheTime(MosesContext context) {
        return SPProvider.INSTANCE.getSharedPreferences(context).getLong("cache_time_" + this.getCacheKey(), -1);
    }

    private final void setCacheTime(MosesContext context, long cacheTime) {
        SPProvider.INSTANCE.getSharedPreferences(context).edit().putLong("cache_time_" + this.getCacheKey(), cacheTime).apply();
    }

    public final void clearCache$moses_support_release() {
        MosesContext mosesContext = this.getMosesContext();

        if (mosesContext != null) {
            this.onClearCache(mosesContext);
        }
    }

    public abstract String getCacheKey();

    public void onCacheExpired(T cachedResult) {
    }

    public void onCacheHit(T cachedResult) {
    }

    public void onCacheMissing() {
    }

    public abstract void onClearCache(MosesContext mosesContext);

    @Override
    protected void onLoadFailure() {
        super.onLoadFailure();
        this.cachedResult = null;
        this.cacheExpired = true;
    }

    public abstract T onLoadFromCache(MosesContext mosesContext);

    @Override
    protected void onLoadSuccess(T result) {
        super.onLoadSuccess(result);
        MosesContext mosesContext = this.getMosesContext();
        if (mosesContext != null && !Intrinsics.a(result, this.cachedResult)) {
            if (this.onSaveIntoCache(mosesContext, result)) {
                this.setCacheTime(mosesContext, mosesContext.getEnvironment().getServerTime());
            }
        }
        this.cachedResult = null;
        this.cacheExpired = true;
    }

    public abstract boolean onSaveIntoCache(MosesContext mosesContext, T t);

    @Override
    protected final void onStart(boolean retry, boolean willRetryOnFailure) {
        MosesContext mosesContext = this.getMosesContext();

        if (mosesContext != null) {
            if (!retry) {
                long cacheTime = this.getCacheTime(mosesContext);
                if (cacheTime <= 0) {
                    this.onCacheMissing();
                } else {
                    boolean isValid = this.checkCache(mosesContext, cacheTime, this.cachePolicy);
                    T result = this.onLoadFromCache(mosesContext);
                    if (result == null) {
                        this.setCacheTime(mosesContext, -1);
                        this.onCacheMissing();
                    } else if (isValid) {
                        this.onCacheHit(result);
                    } else {
                        this.onCacheExpired(result);
                    }
                    this.cachedResult = result;
                    this.cacheExpired = (result != null) && isValid;
                }
            }
            this.onStartWithCache(retry, willRetryOnFailure, this.cachedResult, this.cacheExpired);
        }
    }

    public void onStartWithCache(boolean retry, boolean willRetryOnFailure, T cachedResult, boolean cacheExpired) {
    }

    public CacheableConfigLoader(RetryPolicy retryPolicy, CachePolicy cachePolicy) {
        super(retryPolicy);
        Intrinsics.b(cachePolicy, "cachePolicy");
        this.cachePolicy = cachePolicy;
        this.cacheExpired = true;
    }

    public CacheableConfigLoader(RetryPolicy retryPolicy, CachePolicy cachePolicy, int i, DefaultConstructorMarker defaultconstructormarker) {
        this((i & 1) != 0 ? null : retryPolicy,
                (i & 2) != 0 ? CachePolicy.Companion.getALWAYS() : cachePolicy);
    }

    public CacheableConfigLoader() {
        this(null, null, 3, null);
    }
}
