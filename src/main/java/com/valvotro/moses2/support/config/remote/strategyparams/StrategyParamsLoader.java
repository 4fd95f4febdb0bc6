package com.valvotro.moses2.support.config.remote.strategyparams;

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

public final class StrategyParamsLoader extends CacheableConfigLoader<StrategyParamsEntity> {
    public static final String CACHE_KEY = "strategyParams";
    public static final String URL_GET_REMOTE_CONFIG = "read/EWT/getGlobalConf/v1";
    public static final StrategyParamsLoader.Companion Companion = new StrategyParamsLoader.Companion();
    
    public StrategyParamsLoader() {
        this(null);
    }
    
    public StrategyParamsLoader(RetryPolicy retryPolicy) {
        super(retryPolicy);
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
            String body = JsonUtil.toJson(new RemoteReqParam(productName, appVersion));
            RequestBody requestBody = RequestBody.create(OkHttpMimeTypes.JSON, body);
            String url = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + URL_GET_REMOTE_CONFIG;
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
                            RemoteResp<ArrayList<StrategyParamsEntity>> resp = JsonUtil.getBean(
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
                        response.close();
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
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
