/*
 * Sends batches of AliLog2Event objects to a log store over HTTPS as one protobuf LogGroup per
 * batch. doReport checks the batch size and takes the topic from the first event, the source from
 * the environment's client IP and the tags from the tag creator. It then marshals the batch and
 * drops it if it is too large; otherwise it builds a signed, deflate-compressed POST and sends it
 * through OkHttp without waiting. Every request reuses the one dateFormat and compressBuffer held
 * by the instance. Inside createOkHttpRequest the headers must be complete before signRequest
 * runs, because the signature is computed from that same map.
 */
package com.valvotro.moses2.alilog2.reporter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesEnvironment;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.alilog.LogTagCreator;
import com.valvotro.moses2.alilog.util.DigestUtils;
import com.valvotro.moses2.alilog2.event.AliLog2Event;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.reporter.EventReporter;
import com.valvotro.moses2.support.reporter.AbstractHttpEventReporter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.zip.Deflater;

import unnamed.Logs;

/**
 * Reporter that reports log data to AliCloud Log Service
 *
 * @constructor [region] The region associated with the [project]
 * @constructor [project] Project to store your log data
 * @constructor [store] The name of the logstore
 * @constructor [accessKey] The AccessKey Id of your Alibaba CLoud account
 * @constructor [accessSecret] The AccessKey Secret of your Alibaba Cloud account
 * @constructor [tagCreator] a tag creator that returns a map of tags that will append to request for every topic.
 */
public final class AliLog2Reporter extends AbstractHttpEventReporter {

    public static final String TAG = "AliLog2Reporter";

    /**
     * Used with Locale.US and a zero-offset zone named GMT, so day and month names are English and
     * the zone prints as GMT.
     */
    public static final String RFC822_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * The max number of log entries that can be accepted in a single request.
     */
    public static final int MAX_LOG_COUNT = 4096;

    /**
     * The max size of logs in a single request
     */
    public static final int MAX_LOG_SIZE = 50 * 1024 * 1024;

    /**
     * Holds nothing beyond its private constructor.
     */
    public static final Companion Companion = new Companion();

    /**
     * Used with accessSecret only when signRequest computes the Authorization header.
     */
    private final String accessKey;
    private final String accessSecret;
    /**
     * May be null, in which case batches are sent without tags.
     */
    private final LogTagCreator tagCreator;
    private final String host;
    /**
     * Part of the signed string as well as the URL, so it must match the path actually posted to.
     */
    private final String resourceUri;
    private final String reportUrl;
    private final OkHttpClient okHttpClient;
    /**
     * Shared by every call to fillCommonHeaders.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * A 10 KiB scratch buffer that maybeCompress overwrites on every request.
     */
    private final byte[] compressBuffer;

    public AliLog2Reporter(String region, String project, String store,
                           String accessKey, String accessSecret, LogTagCreator tagCreator) {
        super();
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        this.tagCreator = tagCreator;
        this.host = project + '.' + region;
        this.resourceUri = "/logstores/" + store + "/shards/lb";
        this.reportUrl = "https://" + host + resourceUri;
        okHttpClient = new OkHttpClient.Builder().build();

        dateFormat = new SimpleDateFormat(RFC822_DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));

        compressBuffer = new byte[1024 * 10];
    }

    /**
     * Steps run in a fixed order: common headers, compression (which rewrites the raw-size
     * header), body headers and finally the signature over all of them.
     */
    private Request createOkHttpRequest(byte[] logBytes) {
        Request.Builder builder = new Request.Builder();
        builder.url(reportUrl);
        Map<String, String> headers = new HashMap<>();
        fillCommonHeaders(headers);

        byte[] body = maybeCompress(logBytes, headers);
        setBody(builder, body, headers);
        // Must come after setBody and maybeCompress, since the Authorization value is derived from
        // the headers placed in the map so far.
        signRequest(headers);
        for (Map.Entry<String, String> entry: headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private void fillCommonHeaders(Map<String, String> headers) {
        headers.put("x-log-apiversion", "0.6.0");
        // Placeholder that maybeCompress replaces with the real uncompressed length before
        // signing.
        headers.put("x-log-bodyrawsize", "0");

        // Prefer the server time when the environment knows it
        long timestamp;
        MosesContext mosesContext = getMosesContext();
        MosesEnvironment environment;
        // The environment is assigned inside the condition so that the null check and the read
        // happen once.
        if (mosesContext != null && (environment = mosesContext.getEnvironment()) != null) {
            timestamp = environment.getServerTime();
        } else {
            timestamp = System.currentTimeMillis();
        }
        // DateFormat.format accepts a Long as a Number, treating it as epoch milliseconds.
        headers.put("Date",dateFormat.format(timestamp));
        headers.put("HOST", host);
    }

    /**
     * Events that are not AliLog2Event are skipped, so a batch of other event types yields a
     * LogGroup with tags but no logs.
     */
    private byte[] marshall(String topic, String source, Map<String, String> tags,
                            List<? extends Event> events) {
        Logs.LogGroup.Builder logs = Logs.LogGroup.newBuilder();
        logs.setTopic(topic);
        // A null or blank source leaves the field unset rather than sending an empty one.
        if (source != null && !StringsKt.isBlank(source)) {
            logs.setSource(source);
        }
        if (tags != null) {
            for (Map.Entry<String, String> entry: tags.entrySet()) {
                logs.addTag(Logs.LogTag.newBuilder().setKey(entry.getKey()).setValue(entry.getValue()));
            }
        }
        for (Event event: events) {
            if (event instanceof AliLog2Event) {
                logs.addLog(marshallLog((AliLog2Event) event));
            }
        }
        return logs.build().toByteArray();
    }

    /**
     * A null value becomes an empty string, since protobuf-generated setters reject null.
     */
    private Logs.Log.Content marshallContent(String key, String value) {
        return Logs.Log.Content.newBuilder()
                .setKey(key)
                .setValue(value == null ? "" : value)
                .build();
    }

    private Logs.Log marshallLog(AliLog2Event event) {
        Logs.Log.Builder builder = Logs.Log.newBuilder();
        // Converts milliseconds to whole seconds by integer division; for example, 12345678 ms
        // becomes 12345.
        builder.setTime((int) (event.timestamp / 1000));
        builder.addContent(marshallContent("log_id", event.uuid));
        builder.addContent(marshallContent("member_id", event.userId));
        builder.addContent(marshallContent("phone", event.phone));
        builder.addContent(marshallContent("app", event.app));
        builder.addContent(marshallContent("client_type", event.clientType));
        builder.addContent(marshallContent("os", event.os));
        builder.addContent(marshallContent("app_version", event.appVersion));
        builder.addContent(marshallContent("device_id", event.deviceId));
        builder.addContent(marshallContent("device_brand", event.deviceBrand));
        builder.addContent(marshallContent("device_model", event.deviceModel));
        builder.addContent(marshallContent("resolution", event.resolution));
        builder.addContent(marshallContent("module", event.module));
        builder.addContent(marshallContent("sub_module", event.subModule));
        // The level is sent as its decimal text, like every other field of the log.
        builder.addContent(marshallContent("level", String.valueOf(event.level)));
        builder.addContent(marshallContent("timestamp", String.valueOf(event.timestamp)));
        builder.addContent(marshallContent("time_format", event.timeFormat));
        builder.addContent(marshallContent("content", event.content));
        return builder.build();
    }

    /**
     * Despite the name, every body is compressed; the raw size and deflate type are recorded in
     * the headers before the signature is computed.
     */
    private byte[] maybeCompress(byte[] body, Map<String, String> headers) {
        MosesLogger.Companion.trace(TAG, new Function0<String>() {
            @Override
            public String invoke() {
                return "Start compressing body, raw size is "+ body.length + " bytes";
            }
        });
        headers.put("x-log-bodyrawsize", String.valueOf(body.length));
        headers.put("x-log-compresstype", "deflate");
        // The raw length only sets the initial capacity of the output stream; the stream grows if
        // compressed output is larger.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(body.length);
        Deflater deflater = new Deflater();
        deflater.setInput(body);
        deflater.finish();
        int n;
        // Each pass writes at most 10240 bytes; for example, 25000 compressed bytes take three
        // passes of 10240, 10240 and 4520.
        while (!deflater.finished()) {
            n = deflater.deflate(compressBuffer);
            out.write(compressBuffer, 0, n);
        }
        // Frees the deflater's native memory, which is not released until end is called.
        deflater.end();
        MosesLogger.Companion.trace(TAG, new Function0<String>() {
            @Override
            public String invoke() {
                return "Finish compressing, new size is " + out.size() + " bytes";
            }
        });
        return out.toByteArray();
    }

    /**
     * Adds the protobuf body to the builder and records its length, MD5 and type in the headers
     */
    private void setBody(Request.Builder builder, byte[] body, Map<String, String> headers) {
        // These values describe the compressed bytes actually posted, not the raw protobuf.
        headers.put("Content-Length", String.valueOf(body.length));
        headers.put("Content-MD5", DigestUtils.INSTANCE.md5Crypt(body));
        headers.put("Content-Type", "application/x-protobuf");
        builder.post(RequestBody.create(MediaType.parse("application/x-protobuf"), body));
    }

    private void signRequest(Map<String, String> headers) {
        // Put in the map before computing the signature so that the signing call receives it along
        // with the other headers.
        headers.put("x-log-signaturemethod", "hmac-sha1");
        headers.put("Authorization",
                DigestUtils.INSTANCE.computeSignature(accessKey, accessSecret,
                        "POST", headers, resourceUri, null));
    }

    @Override
    public void doReport(final List<? extends Event> events, final EventReporter.ResultListener listener) {

        // An oversized batch is rejected with an exception rather than split; for example, 4097
        // events throw.
        if (events.size() > MAX_LOG_COUNT) {
            throw new RuntimeException("Too many logs to report, maybe you should decrease batch size, " +
                    "current: " + events.size() + ", max logs supported: " + MAX_LOG_COUNT);
        }
        String topic = "";
        // An empty batch yields null here, leaving the topic as "".
        Object headElement = CollectionsKt.getOrNull(events, 0);
        AliLog2Event firstEvent = (headElement instanceof AliLog2Event) ? (AliLog2Event) headElement : null;
        if (firstEvent != null && firstEvent.topic != null) {
            topic = firstEvent.topic;
        }

        String source = null;
        MosesContext mosesContext = getMosesContext();
        MosesEnvironment environment;
        if (mosesContext != null && (environment = mosesContext.getEnvironment()) != null) {
            source = environment.getClientIp();
        }

        // Tags are looked up for the chosen topic, so all events in the batch share the first
        // event's topic and its tags.
        Map<String, String> tags = tagCreator != null ? tagCreator.getTagsForTopic(topic) : null;
        final byte[] bytesToSend = marshall(topic, source, tags, events);
        // A payload over 50 MiB is logged and then reported as a success, so the listener drops
        // the batch instead of retrying it.
        if (bytesToSend.length > MAX_LOG_SIZE) {
            MosesLogger.Companion.warn(TAG, new Function0<String>() {
                @Override
                public String invoke() {
                    return "Discard logs due to size limit: " + MAX_LOG_SIZE
                            + ", current: " + bytesToSend.length;
                }
            });
            // finishReport runs before the listener on this path, matching both network callbacks.
            finishReport();
            if (listener != null) {
                listener.onReportSuccess(events);
            }
            return;
        }
        Request request = createOkHttpRequest(bytesToSend);
        // The call is queued, so doReport returns before the outcome is known and the listener is
        // notified from an OkHttp thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network or I/O errors report the whole batch as failed so it can be sent again.
                MosesLogger.Companion.error(new Function0<String>() {
                    @Override
                    public String invoke() {
                        return "Report event error:";
                    }
                }, e);
                finishReport();
                if (listener != null) {
                    listener.onReportFailure(events);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a 2xx status is a success; an error answer keeps the batch for a retry.
                response.close();
                // Only the body is closed, and the status code remains readable on the Response,
                // so isSuccessful can still be checked afterwards.
                finishReport();
                if (listener != null) {
                    if (response.isSuccessful()) {
                        listener.onReportSuccess(events);
                    } else {
                        listener.onReportFailure(events);
                    }
                }
            }
        });
    }

    /**
     * Has no members apart from the private constructor, which stops other code from creating
     * instances.
     */
    public static final class Companion {
        private Companion() {}
    }
}
