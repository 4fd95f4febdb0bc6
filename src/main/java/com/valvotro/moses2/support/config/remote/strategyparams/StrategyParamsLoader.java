package com.valvotro.moses2.support.config.remote.strategyparams;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.google.gson.reflect.TypeToken;
import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.support.config.remote.AsyncConfigLoader;
import com.valvotro.moses2.support.config.remote.CacheableConfigLoader;
import com.valvotro.moses2.support.config.remote.RemoteConfigSource;
import com.valvotro.moses2.support.config.remote.RemoteReqParam;
import com.valvotro.moses2.support.config.remote.RemoteResp;
import com.valvotro.moses2.support.util.JsonUtil;
import com.valvotro.moses2.support.util.OkHttpMimeTypes;
import com.valvotro.moses2.support.util.RetryPolicy;
import com.valvotro.moses2.support.util.SPProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

@Metadata(mv = {1, 1, 13}, d1 = {"\u00002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\f\u0018\0 \u001a2\b\u0012\u0004\u0012\u00020\u00020\u0001:\u0001\u001aB\u0011\u0012\n\b\u0002\u0010\u0003\u001a\u0004\u0018\u00010\u0004\u00a2\u0006\u0002\u0010\u0005J\b\u0010\u0006\u001a\u00020\u0007H\u0016J\u001a\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000b2\b\u0010\f\u001a\u0004\u0018\u00010\u0002H\u0002J\u0010\u0010\r\u001a\u00020\t2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J\b\u0010\u0010\u001a\u00020\tH\u0016J\b\u0010\u0011\u001a\u00020\tH\u0016J\b\u0010\u0012\u001a\u00020\tH\u0014J\u0012\u0010\u0013\u001a\u0004\u0018\u00010\u00022\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J\u0010\u0010\u0014\u001a\u00020\t2\u0006\u0010\u0015\u001a\u00020\u0002H\u0014J\u0018\u0010\u0016\u001a\u00020\u000b2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0015\u001a\u00020\u0002H\u0016J*\u0010\u0017\u001a\u00020\t2\u0006\u0010\u0018\u001a\u00020\u000b2\u0006\u0010\n\u001a\u00020\u000b2\b\u0010\f\u001a\u0004\u0018\u00010\u00022\u0006\u0010\u0019\u001a\u00020\u000bH\u0016\u00a8\u0006\u001b"}, d2 = {"Lcom/valvotro/moses2/support/config/remote/strategyparams/StrategyParamsLoader;", "Lcom/valvotro/moses2/support/config/remote/CacheableConfigLoader;", "Lcom/valvotro/moses2/support/config/remote/strategyparams/StrategyParamsEntity;", "retryPolicy", "Lcom/valvotro/moses2/support/util/RetryPolicy;", "(Lcom/valvotro/moses2/support/util/RetryPolicy;)V", "getCacheKey", "", "handleOnFailure", "", "willRetryOnFailure", "", "cachedResult", "onClearCache", "mosesContext", "Lcom/valvotro/moses2/MosesContext;", "onDestroy", "onInitialized", "onLoadFailure", "onLoadFromCache", "onLoadSuccess", "result", "onSaveIntoCache", "onStartWithCache", "retry", "cacheExpired", "Companion", "moses-support_release"})
public final class StrategyParamsLoader extends CacheableConfigLoader<StrategyParamsEntity> {
    public static final String CACHE_KEY = "strategyParams";
    public static final String URL_GET_REMOTE_CONFIG = "read/EWT/getGlobalConf/v1";
    public static final StrategyParamsLoader.Companion Companion = new StrategyParamsLoader.Companion();
    
    public StrategyParamsLoader() {
        this((RetryPolicy) null);
    }
    
    public StrategyParamsLoader(RetryPolicy retryPolicy) {
        super(retryPolicy, null, 2, null);
    }
    
    @java.lang.Override()
    public void onInitialized() {
    }
    
    @java.lang.Override()
    public void onDestroy() {
    }
    
    @java.lang.Override()
    public boolean onSaveIntoCache(@org.jetbrains.annotations.NotNull()
    com.valvotro.moses2.MosesContext mosesContext, @org.jetbrains.annotations.NotNull()
    com.valvotro.moses2.support.config.remote.strategyparams.StrategyParamsEntity result) {
        String content = JsonUtil.toJson(result);
        MosesLogger.Companion.debug(() -> "Save strategy params to cache: " + content);
        SPProvider.INSTANCE.getSharedPreferences(mosesContext).edit().putString(CACHE_KEY, content).apply();
        return true;
    }
    
    @org.jetbrains.annotations.Nullable()
    @java.lang.Override()
    public com.valvotro.moses2.support.config.remote.strategyparams.StrategyParamsEntity onLoadFromCache(@org.jetbrains.annotations.NotNull()
    com.valvotro.moses2.MosesContext mosesContext) {
        StrategyParamsEntity entity = null;
        String content = SPProvider.INSTANCE.getSharedPreferences(mosesContext).getString(CACHE_KEY, null);
        if (content != null && !StringsKt.isBlank(content)) {
            entity = JsonUtil.getBean(content, StrategyParamsEntity.class);
        }
        if (entity != null) {
            StrategyParamsEntity cached = entity;
            MosesLogger.Companion.debug(() -> "Load strategy params from cache");
            MosesLogger.Companion.debug(() -> "pageRowLimit=" + cached.getPageRowLimit() + ", batchPageRowLimit="
                    + cached.getBatchPageRowLimit() + ", intervalTime=" + cached.getIntervalTime()
                    + ", batchVideoRowLimit=" + cached.getBatchVideoRowLimit());
        }
        return entity;
    }
    
    @java.lang.Override()
    public void onStartWithCache(boolean retry, boolean willRetryOnFailure, @org.jetbrains.annotations.Nullable()
    com.valvotro.moses2.support.config.remote.strategyparams.StrategyParamsEntity cachedResult, boolean cacheExpired) {
        MosesContext mosesContext = getMosesContext();
        if (mosesContext != null) {
            String baseUrl = mosesContext.getConfig().getString("remoteConfUrl");
            if (baseUrl == null) {
                dispatchLoadFailure(true);
                return;
            }
            String productName = mosesContext.getConfig().getString("productName", "unknown");
            String appVersion = mosesContext.getEnvironment().getAppVersion();
            String body = JsonUtil.toJson(new RemoteReqParam(productName, appVersion, null, 4, null));
            RequestBody requestBody = RequestBody.create(OkHttpMimeTypes.JSON, body);
            String url = baseUrl + (StringsKt.endsWith(baseUrl, "/", false) ? "" : "/") + URL_GET_REMOTE_CONFIG;
            Request request = new Request.Builder().url(url).post(requestBody).build();
            AsyncConfigLoader.Companion.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @java.lang.Override()
                public void onFailure(Call call, IOException e) {
                    StrategyParamsLoader.this.handleOnFailure(willRetryOnFailure, cachedResult);
                }
                
                @java.lang.Override()
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        ArrayList<StrategyParamsEntity> list = null;
                        try {
                            RemoteResp<ArrayList<StrategyParamsEntity>> resp = (RemoteResp<ArrayList<StrategyParamsEntity>>) JsonUtil.getBean(
                                    responseBody,
                                    new TypeToken<RemoteResp<ArrayList<StrategyParamsEntity>>>() {}.getType());
                            if (resp != null) {
                                list = resp.resultList;
                            }
                        } catch (Exception e) {
                            // an unparsable response is treated as an empty result
                        }
                        try {
                            if (list != null) {
                                StrategyParamsEntity entity = CollectionsKt.firstOrNull(list);
                                if (entity != null) {
                                    StrategyParamsLoader.this.dispatchLoadSuccess(entity);
                                    return;
                                }
                            }
                            StrategyParamsLoader.this.dispatchLoadFailure(true);
                        } catch (Exception e) {
                            StrategyParamsLoader.this.dispatchLoadFailure(true);
                        }
                    } else {
                        StrategyParamsLoader.this.handleOnFailure(willRetryOnFailure, cachedResult);
                    }
                }
            });
        }
    }
    
    @java.lang.Override()
    public void onClearCache(@org.jetbrains.annotations.NotNull()
    com.valvotro.moses2.MosesContext mosesContext) {
        MosesLogger.Companion.debug(() -> "Clear strategy params cache");
        SPProvider.INSTANCE.getSharedPreferences(mosesContext).edit().remove(CACHE_KEY).apply();
    }
    
    @java.lang.Override()
    protected void onLoadSuccess(@org.jetbrains.annotations.NotNull()
    com.valvotro.moses2.support.config.remote.strategyparams.StrategyParamsEntity result) {
        super.onLoadSuccess(result);
        RemoteConfigSource source = getConfig$moses_support_release();
        if (source != null) {
            Integer pageRowLimit = result.getPageRowLimit();
            if (pageRowLimit != null) {
                source.putInt("reportThreshold", pageRowLimit.intValue());
            }
            Integer batchPageRowLimit = result.getBatchPageRowLimit();
            if (batchPageRowLimit != null) {
                source.putInt("reportBatchSize", batchPageRowLimit.intValue());
            }
            Long intervalTime = result.getIntervalTime();
            if (intervalTime != null) {
                // multiplied by 1000 before it is stored
                source.putLong("reportPeriodicInterval", intervalTime.longValue() * 1000L);
            }
            Integer batchVideoRowLimit = result.getBatchVideoRowLimit();
            if (batchVideoRowLimit != null) {
                source.putInt("reportPeriodicBatchSize", batchVideoRowLimit.intValue());
            }
            source.notifyChange$moses_support_release();
        }
        MosesLogger.Companion.debug(() -> "Load strategy params success");
        MosesLogger.Companion.debug(() -> "pageRowLimit=" + result.getPageRowLimit() + ", batchPageRowLimit="
                + result.getBatchPageRowLimit() + ", intervalTime=" + result.getIntervalTime()
                + ", batchVideoRowLimit=" + result.getBatchVideoRowLimit());
    }
    
    @java.lang.Override()
    protected void onLoadFailure() {
        super.onLoadFailure();
        MosesLogger.Companion.debug(() -> "Load strategy params failed");
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String getCacheKey() {
        return CACHE_KEY;
    }
    
    // Without a pending retry, falls back to the cached result when there is one.
    private final void handleOnFailure(boolean willRetryOnFailure, com.valvotro.moses2.support.config.remote.strategyparams.StrategyParamsEntity cachedResult) {
        if (!willRetryOnFailure) {
            if (cachedResult != null) {
                dispatchLoadSuccess(cachedResult);
                return;
            }
            dispatchLoadFailure(true);
        } else {
            dispatchLoadFailure(false);
        }
    }
    
    @kotlin.Metadata(mv = {1, 1, 13}, d1 = {"\u0000\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\u0000\u00a8\u0006\u0006"}, d2 = {"Lcom/valvotro/moses2/support/config/remote/strategyparams/StrategyParamsLoader$Companion;", "", "()V", "CACHE_KEY", "", "URL_GET_REMOTE_CONFIG", "moses-support_release"})
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
