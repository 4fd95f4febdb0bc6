package com.valvotro.moses2.alilog.reporter;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesEnvironment;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.alilog.LogTagCreator;
import com.valvotro.moses2.alilog.event.AliLogEvent;
import com.valvotro.moses2.alilog.util.DigestUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.Deflater;

import unnamed.Logs;

public final class AliLogReporter extends AbstractHttpEventReporter {
   public static final String TAG = "AliLogReporter";
   public static final int MAX_LOG_COUNT = 4096;
   public static final int MAX_LOG_SIZE = 52428800;
   public static final AliLogReporter.Companion Companion = new AliLogReporter.Companion((DefaultConstructorMarker)null);
   public static final String RFC822_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
   private final String accessKey;
   private final String accessSecret;
   private final LogTagCreator tagCreator;
   private final String host;
   private final String resourceUri;
   private final String reportUrl;
   private final OkHttpClient okHttpClient;
   private final SimpleDateFormat dateFormat;
   private final byte[] compressBuffer;

   private final Request createOkHttpRequest(byte[] logBytes) {
      Request.Builder builder = new Request.Builder();
      builder.url(this.reportUrl);
      Map<String, String> headers = new HashMap<>();
      this.fillCommonHeaders(headers);
      this.setBody(builder, this.maybeCompress(logBytes, headers), headers);
      this.signRequest(headers);
      Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator();

      while(headerIterator.hasNext()) {
         Entry<String, String> header = headerIterator.next();
         builder.addHeader(header.getKey(), header.getValue());
      }

      Request request = builder.build();
      Intrinsics.checkExpressionValueIsNotNull(request, "Request.Builder().apply \u2026      }\n        }.build()");
      return request;
   }

   private final void fillCommonHeaders(Map<String, String> headers) {
      headers.put("x-log-apiversion", "0.6.0");
      headers.put("x-log-bodyrawsize", "0");
      SimpleDateFormat format = this.dateFormat;
      MosesContext mosesContext = this.getMosesContext();
      long time;
      if (mosesContext != null) {
         MosesEnvironment environment = mosesContext.getEnvironment();
         if (environment != null) {
            time = environment.getServerTime();
            String serverDate = format.format(time);
            Intrinsics.checkExpressionValueIsNotNull(serverDate, "dateFormat.format(mosesC\u2026stem.currentTimeMillis())");
            headers.put("Date", serverDate);
            headers.put("HOST", this.host);
            return;
         }
      }

      time = System.currentTimeMillis();
      String localDate = format.format(time);
      Intrinsics.checkExpressionValueIsNotNull(localDate, "dateFormat.format(mosesC\u2026stem.currentTimeMillis())");
      headers.put("Date", localDate);
      headers.put("HOST", this.host);
   }

   private final byte[] marshall(String topic, String source, Map tags, List events) {
      Logs.LogGroup.Builder logs = Logs.LogGroup.newBuilder();
      Intrinsics.checkExpressionValueIsNotNull(logs, "logs");
      logs.setTopic(topic);
      if (source != null && !StringsKt.isBlank((CharSequence)source)) {
         logs.setSource(source);
      }

      Iterator iterator;
      if (tags != null) {
         iterator = tags.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry tag = (Entry)iterator.next();
            logs.addTag(Logs.LogTag.newBuilder().setKey((String)tag.getKey()).setValue((String)tag.getValue()));
         }
      }

      iterator = events.iterator();

      while(iterator.hasNext()) {
         Object event = iterator.next();
         if (event instanceof AliLogEvent) {
            logs.addLog(this.marshallLog((AliLogEvent)event));
         }
      }

      byte[] bytes = logs.build().toByteArray();
      Intrinsics.checkExpressionValueIsNotNull(bytes, "logs.build().toByteArray()");
      return bytes;
   }

   private final Logs.Log.Content marshallContent(String key, String value) {
      Logs.Log.Content content = Logs.Log.Content.newBuilder().setKey(key).setValue(value).build();
      Intrinsics.checkExpressionValueIsNotNull(content, "Logs.Log.Content.newBuil\u2026\n                .build()");
      return content;
   }

   private final Logs.Log marshallLog(AliLogEvent event) {
      Logs.Log.Builder log = Logs.Log.newBuilder().setTime((int)(event.timestamp / 1000L));
      Map content = event.content;
      Intrinsics.checkExpressionValueIsNotNull(content, "event.content");
      Iterator iterator = content.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         Object key = entry.getKey();
         Intrinsics.checkExpressionValueIsNotNull(key, "it.key");
         String keyText = (String)key;
         Object value = entry.getValue();
         Intrinsics.checkExpressionValueIsNotNull(value, "it.value");
         Logs.Log.Content logContent = this.marshallContent(keyText, (String)value);
         log.addContent(logContent);
      }

      Logs.Log builtLog = log.build();
      Intrinsics.checkExpressionValueIsNotNull(builtLog, "Logs.Log.newBuilder()\n  \u2026\n                .build()");
      return builtLog;
   }

   private final byte[] maybeCompress(final byte[] body, Map<String, String> headers) {
      MosesLogger.Companion.trace(TAG, new Function0<String>() {
         public final String invoke() {
            return "Start compressing body, raw size is " + body.length + " bytes";
         }
      });
      headers.put("x-log-bodyrawsize", String.valueOf(body.length));
      headers.put("x-log-compresstype", "deflate");
      final ByteArrayOutputStream out = new ByteArrayOutputStream(body.length);
      Deflater deflater = new Deflater();
      deflater.setInput(body);
      deflater.finish();

      while(!deflater.finished()) {
         int compressBytes = deflater.deflate(this.compressBuffer);
         out.write(this.compressBuffer, 0, compressBytes);
      }
      deflater.end();

      MosesLogger.Companion.trace(TAG, new Function0<String>() {
         public final String invoke() {
            return "Finish compressing, new size is " + out.size() + " bytes";
         }
      });
      byte[] compressed = out.toByteArray();
      Intrinsics.checkExpressionValueIsNotNull(compressed, "out.toByteArray()");
      return compressed;
   }

   private final void setBody(Request.Builder builder, byte[] body, Map<String, String> headers) {
      headers.put("Content-Length", String.valueOf(body.length));
      headers.put("Content-MD5", DigestUtils.INSTANCE.md5Crypt(body));
      headers.put("Content-Type", "application/x-protobuf");
      builder.post(RequestBody.create(MediaType.parse("application/x-protobuf"), body));
   }

   private final void signRequest(Map<String, String> headers) {
      headers.put("x-log-signaturemethod", "hmac-sha1");
      headers.put("Authorization", DigestUtils.INSTANCE.computeSignature(this.accessKey, this.accessSecret, "POST", headers, this.resourceUri, null));
   }

   @Override
   public void doReport(final List<? extends Event> events, final EventReporter.ResultListener listener) {
      Intrinsics.checkParameterIsNotNull(events, "events");
      if (events.size() > MAX_LOG_COUNT) {
         throw new RuntimeException("Too many logs to report, maybe you should decrease batch size, current: " + events.size() + ", max logs supported: " + MAX_LOG_COUNT);
      } else {
         Event firstEvent = CollectionsKt.getOrNull(events, 0);
         AliLogEvent firstAliLogEvent;
         if (firstEvent instanceof AliLogEvent) {
            firstAliLogEvent = (AliLogEvent)firstEvent;
         } else {
            firstAliLogEvent = null;
         }

         String topic;
         resolveTopic: {
            AliLogEvent aliLog = firstAliLogEvent;
            if (firstAliLogEvent != null) {
               topic = aliLog.topic;
               if (topic != null) {
                  break resolveTopic;
               }
            }

            topic = "";
         }

         String clientIp = null;
         MosesContext mosesContext = this.getMosesContext();
         if (mosesContext != null) {
            MosesEnvironment environment = mosesContext.getEnvironment();
            if (environment != null) {
               clientIp = environment.getClientIp();
            }
         }

         Map tags;
         LogTagCreator creator = this.tagCreator;
         if (creator != null) {
            tags = creator.getTagsForTopic(topic);
         } else {
            tags = null;
         }

         final byte[] bytesToSend = this.marshall(topic, clientIp, tags, events);
         if (bytesToSend.length > MAX_LOG_SIZE) {
            MosesLogger.Companion.warn(TAG, new Function0<String>() {
               public final String invoke() {
                  return "Discard logs due to size limit: " + MAX_LOG_SIZE + ", current: " + bytesToSend.length;
               }
            });
            this.finishReport();
            if (listener != null) {
               listener.onReportSuccess(events);
            }
            return;
         }

         Request httpRequest = this.createOkHttpRequest(bytesToSend);
         this.okHttpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
               MosesLogger.Companion.error(new Function0<String>() {
                  public final String invoke() {
                     return "Report event error:";
                  }
               }, e);
               AliLogReporter.this.finishReport();
               EventReporter.ResultListener resultListener = listener;
               if (resultListener != null) {
                  resultListener.onReportFailure(events);
               }
            }

            @Override
            public void onResponse(Call call, Response response) {
               response.close();
               AliLogReporter.this.finishReport();
               EventReporter.ResultListener resultListener = listener;
               if (resultListener != null) {
                  if (response.isSuccessful()) {
                     resultListener.onReportSuccess(events);
                  } else {
                     resultListener.onReportFailure(events);
                  }
               }
            }
         });
      }
   }

   public AliLogReporter(String region, String project, String store, String accessKey, String accessSecret, LogTagCreator tagCreator) {
      super();
      this.accessKey = accessKey;
      this.accessSecret = accessSecret;
      this.tagCreator = tagCreator;
      this.host = project + "." + region;
      this.resourceUri = "/logstores/" + store + "/shards/lb";
      this.reportUrl = "https://" + this.host + this.resourceUri;
      OkHttpClient client = (new OkHttpClient.Builder()).build();
      Intrinsics.checkExpressionValueIsNotNull(client, "OkHttpClient.Builder().build()");
      this.okHttpClient = client;
      SimpleDateFormat format = new SimpleDateFormat(RFC822_DATE_FORMAT, Locale.US);
      TimeZone timeZone = new SimpleTimeZone(0, "GMT");
      format.setTimeZone(timeZone);
      this.dateFormat = format;
      this.compressBuffer = new byte[10240];
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = {"\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0007X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\t"},
      d2 = {"Lcom/valvotro/moses2/alilog/reporter/AliLogReporter$Companion;", "", "()V", "MAX_LOG_COUNT", "", "MAX_LOG_SIZE", "RFC822_DATE_FORMAT", "", "TAG", "moses-alilog_release"}
   )
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
