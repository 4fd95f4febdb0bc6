/*
 * Fetches the server's current time by POSTing an empty JSON body to a fixed path under the
 * configured remote base URL. It then records how far that time is from the device's monotonic
 * clock. onStart builds and enqueues the request, and the OkHttp callback reads the first entity
 * of the parsed response list. The callback shifts that entity's timestamp by half the measured
 * round trip and reports through the base loader's dispatchLoadSuccess or dispatchLoadFailure.
 * onLoadSuccess stores the offset as "serverTimeDiff" when the config is mutable, while
 * onLoadFailure only logs.
 */
package com.valvotro.moses2.support.config.remote.standardtime;

import android.os.SystemClock;

import com.google.gson.reflect.TypeToken;
import com.valvotro.moses2.MosesConfig;
import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.support.config.MutableMosesConfig;
import com.valvotro.moses2.support.config.remote.AsyncConfigLoader;
import com.valvotro.moses2.support.config.remote.RemoteResp;
import com.valvotro.moses2.support.util.JsonUtil;
import com.valvotro.moses2.support.util.OkHttpMimeTypes;

import kotlin.collections.CollectionsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public final class StandardTimeLoader extends com.valvotro.moses2.support.config.remote.AsyncConfigLoader<com.valvotro.moses2.support.config.remote.standardtime.StandardTimeEntity> {
    public static final com.valvotro.moses2.support.config.remote.standardtime.StandardTimeLoader.Companion Companion = new Companion();
    private static final java.lang.String URL_STANDARD_TIME = "read/EWT/nowTimestamp/v1";
    
    public StandardTimeLoader(@org.jetbrains.annotations.Nullable()
    com.valvotro.moses2.support.util.RetryPolicy retryPolicy) {
        super(retryPolicy);
    }
    
    @java.lang.Override()
    public void onInitialized() {
    }
    
    @java.lang.Override()
    protected void onStart(boolean retry, boolean willRetryOnFailure) {
        MosesContext mosesContext = getMosesContext();
        // Without a context nothing is dispatched at all, so the load neither succeeds nor fails
        // from this call.
        if (mosesContext != null) {
            String baseUrl = mosesContext.getConfig().getString("remoteConfUrl");
            if (baseUrl == null) {
                // A missing base URL fails at once with the flag true, whereas network, HTTP and
                // empty-result failures below pass false.
                dispatchLoadFailure(true);
                return;
            }
            RequestBody body = RequestBody.create(OkHttpMimeTypes.JSON, "");
            // A slash is added only when the base lacks one, so both "host/conf" and "host/conf/"
            // become "host/conf/read/EWT/nowTimestamp/v1".
            String url = baseUrl + (!baseUrl.endsWith("/") ? "/" : "") + URL_STANDARD_TIME;
            Request request = new Request.Builder().url(url).post(body).build();
            // elapsedRealtime is monotonic since boot, so changes to the wall clock during the
            // request cannot distort the round-trip measurement.
            final long startTime = SystemClock.elapsedRealtime();
            AsyncConfigLoader.Companion.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    StandardTimeLoader.this.dispatchLoadFailure(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Half of the round trip approximates the one-way network delay
                    long latency = (SystemClock.elapsedRealtime() - startTime) / 2;
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, so this branch needs no
                        // explicit close.
                        String json = response.body().string();
                        ArrayList<StandardTimeEntity> resultList;
                        // A parse exception and a null bean both leave resultList null, which
                        // falls through to a failure with flag false.
                        try {
                            RemoteResp<ArrayList<StandardTimeEntity>> bean = JsonUtil.getBean(json,
                                    new TypeToken<RemoteResp<ArrayList<StandardTimeEntity>>>() {}.getType());
                            if (bean != null) {
                                resultList = bean.resultList;
                            } else {
                                resultList = null;
                            }
                        } catch (Exception e) {
                            resultList = null;
                        }
                        try {
                            if (resultList != null) {
                                // Only the first entry is used, and an empty list gives null and
                                // so a failure.
                                StandardTimeEntity entity = CollectionsKt.firstOrNull(resultList);
                                if (entity != null) {
                                    Long unixTimeStamp = entity.getUnixTimeStamp();
                                    if (unixTimeStamp != null) {
                                        long timestamp = unixTimeStamp;
                                        StandardTimeEntity adjusted = new StandardTimeEntity();
                                        // With a 301 ms round trip, latency is 150 after integer
                                        // division, so a server stamp of 1,000,000 is reported as
                                        // 1,000,150.
                                        adjusted.setUnixTimeStamp(timestamp + latency);
                                        StandardTimeLoader.this.dispatchLoadSuccess(adjusted);
                                        return;
                                    }
                                }
                            }
                            StandardTimeLoader.this.dispatchLoadFailure(false);
                        } catch (Exception e) {
                            StandardTimeLoader.this.dispatchLoadFailure(true);
                        }
                    } else {
                        // Non-success responses are closed without reading the body.
                        response.close();
                        StandardTimeLoader.this.dispatchLoadFailure(false);
                    }
                }
            });
        }
    }
    
    @java.lang.Override()
    protected void onLoadFailure() {
        super.onLoadFailure();
        // The parent's failure handling runs first, then the device's own clock is kept and only a
        // debug line is written.
        MosesLogger.Companion.debug(() -> "Sync server time failed, use system time");
    }
    
    @java.lang.Override()
    protected void onLoadSuccess(@org.jetbrains.annotations.NotNull()
    com.valvotro.moses2.support.config.remote.standardtime.StandardTimeEntity result) {
        super.onLoadSuccess(result);
        Long unixTimeStamp = result.getUnixTimeStamp();
        if (unixTimeStamp != null) {
            long timestamp = unixTimeStamp;
            MosesContext mosesContext = getMosesContext();
            MosesConfig config = mosesContext != null ? mosesContext.getConfig() : null;
            // If the config is not mutable, the offset is not stored, yet success is still logged.
            MutableMosesConfig mutableConfig = config instanceof MutableMosesConfig ? (MutableMosesConfig) config : null;
            if (mutableConfig != null) {
                // The offset is taken against time since boot, not the wall clock, so adding
                // elapsedRealtime back later yields the estimated server time. For example,
                // 1,000,150 minus an elapsedRealtime of 400,000 stores 600,150.
                mutableConfig.putLong("serverTimeDiff", timestamp - SystemClock.elapsedRealtime());
            }
            MosesLogger.Companion.debug(() -> "Sync server time success: " + new Date(timestamp));
        } else {
            MosesLogger.Companion.debug(() -> "Sync server time failed (invalid timestamp), use system time");
        }
    }
    
    @java.lang.Override()
    public void onDestroy() {
    }
    
    /**
     * The no-argument form passes a null retry policy to the superclass.
     */
    public StandardTimeLoader() {
        this(null);
    }
    
    /**
     * The private constructor means the static Companion field is the only instance, and it holds
     * no members.
     */
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
