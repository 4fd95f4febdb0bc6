/*
 * Adds a persistent cache to an asynchronous config loader and tracks freshness with a timestamp
 * stored in shared preferences under "cache_time_" plus the subclass's key. On a first start (not
 * a retry), onStart reads the timestamp and asks the subclass to load the cached value. It then
 * classifies that value as missing, hit or expired and passes the value and its expiry flag to
 * onStartWithCache. After a successful load, a result that differs from the cached one goes to
 * onSaveIntoCache and, if saved, stamps the current server time. Both success and failure drop the
 * in-memory cached value.
 */
package com.valvotro.moses2.support.config.remote;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.support.util.CachePolicy;
import com.valvotro.moses2.support.util.RetryPolicy;
import com.valvotro.moses2.support.util.SPProvider;

public abstract class CacheableConfigLoader<T> extends AsyncConfigLoader<T> {
    private T cachedResult;
    /**
     * Starts true in the constructor and is set back to true after each load outcome, so only a
     * freshly read, unexpired value reports false.
     */
    private boolean cacheExpired;
    private final CachePolicy cachePolicy;
    public static final CacheableConfigLoader.Companion Companion = new CacheableConfigLoader.Companion(null);
    public final static String CACHE_KEY_PREFIX = "cache_time_";
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultconstructormarker) {
            this();
        }
    }

    private final boolean checkCache(MosesContext context, long cacheTime, CachePolicy cachePolicy) {
        // Example: saved at 1000, server time 1500 and expire 600 gives an age of 500, which is
        // valid; at server time 1700 the age is 700, which is expired.
        return cacheTime > 0 && (context.getEnvironment().getServerTime() - cacheTime) < cachePolicy.getExpire();
    }

    private final long getCacheTime(MosesContext context) {
        // Defaults to -1 when nothing was ever saved, which onStart treats as a missing cache.
        return SPProvider.INSTANCE.getSharedPreferences(context).getLong(CACHE_KEY_PREFIX + this.getCacheKey(), -1);
    }

    private final void setCacheTime(MosesContext context, long cacheTime) {
        SPProvider.INSTANCE.getSharedPreferences(context).edit().putLong(CACHE_KEY_PREFIX + this.getCacheKey(), cacheTime).apply();
    }

    /**
     * Only calls the subclass's onClearCache; the stored timestamp is left as is, and without a
     * context nothing happens.
     */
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
        // A result equal to the value read from cache (areEqual also accepts nulls) is not saved
        // again, so its stored timestamp stays unchanged.
        if (mosesContext != null && !Intrinsics.areEqual(result, this.cachedResult)) {
            if (this.onSaveIntoCache(mosesContext, result)) {
                // The timestamp is written only when the subclass reports the save worked, so a
                // failed save keeps the previous cache age.
                this.setCacheTime(mosesContext, mosesContext.getEnvironment().getServerTime());
            }
        }
        this.cachedResult = null;
        this.cacheExpired = true;
    }

    public abstract boolean onSaveIntoCache(MosesContext mosesContext, T result);

    @Override
    protected final void onStart(boolean retry, boolean willRetryOnFailure) {
        MosesContext mosesContext = this.getMosesContext();

        if (mosesContext != null) {
            // Retries skip the cache read and pass on whatever cachedResult and cacheExpired hold
            // at that moment.
            if (!retry) {
                long cacheTime = this.getCacheTime(mosesContext);
                if (cacheTime <= 0) {
                    this.onCacheMissing();
                } else {
                    boolean isValid = this.checkCache(mosesContext, cacheTime, this.cachePolicy);
                    T result = this.onLoadFromCache(mosesContext);
                    if (result == null) {
                        // A stored timestamp whose data can no longer be loaded is reset to -1, so
                        // the next start goes straight to onCacheMissing without calling
                        // onLoadFromCache.
                        this.setCacheTime(mosesContext, -1);
                        this.onCacheMissing();
                    } else if (isValid) {
                        this.onCacheHit(result);
                    } else {
                        this.onCacheExpired(result);
                    }
                    this.cachedResult = result;
                    // Only a non-null value with a valid timestamp yields false; a null value or
                    // an outdated one both yield true.
                    this.cacheExpired = (result == null) || !isValid;
                }
            }
            // Runs on every start, retries included, but only when a context is available.
            this.onStartWithCache(retry, willRetryOnFailure, this.cachedResult, this.cacheExpired);
        }
    }

    public void onStartWithCache(boolean retry, boolean willRetryOnFailure, T cachedResult, boolean cacheExpired) {
    }

    public CacheableConfigLoader(RetryPolicy retryPolicy, CachePolicy cachePolicy) {
        super(retryPolicy);
        Intrinsics.checkParameterIsNotNull(cachePolicy, "cachePolicy");
        this.cachePolicy = cachePolicy;
        this.cacheExpired = true;
    }

    public CacheableConfigLoader(RetryPolicy retryPolicy) {
        // Falls back to CachePolicy ALWAYS; the no-argument form also passes a null retry policy
        // to the parent.
        this(retryPolicy, CachePolicy.Companion.getALWAYS());
    }

    public CacheableConfigLoader() {
        this(null, CachePolicy.Companion.getALWAYS());
    }
}
