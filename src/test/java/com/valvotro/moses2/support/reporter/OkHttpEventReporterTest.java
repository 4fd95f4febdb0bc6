package com.valvotro.moses2.support.reporter;

import static com.valvotro.moses2.support.CoreTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.valvotro.moses2.MosesConfig;
import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.reporter.EventReporter;
import com.valvotro.moses2.support.CoreTestSupport.Ping;
import com.valvotro.moses2.support.Moses2;
import com.valvotro.moses2.support.util.OkHttpMimeTypes;
import com.valvotro.moses2.support.util.RetryPolicy;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job f: a concrete OkHttpEventReporter posting JSON batches to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpEventReporterTest {

    /** The smallest reporter a run needs: the batch as JSON, posted to a fixed URL. */
    static final class JsonReporter extends OkHttpEventReporter {
        private final String url;
        /**
         * Counts createRequest calls; the last section expects 0 for a null URL and 1 for "no
         * scheme", so a null URL must fail before createRequest is reached.
         */
        final AtomicInteger requests = new AtomicInteger();

        JsonReporter(String url) { this.url = url; }

        @Override protected String getReportUrl() { return url; }

        @Override
        protected Request createRequest(String reportUrl, MosesContext mosesContext, List<? extends Event> events) {
            // Counting comes before the builder runs, so a URL that Request.Builder rejects still
            // counts as one request.
            requests.incrementAndGet();
            // Insertion order fixes the JSON key order as app then events, which the exact string
            // comparison in the test relies on.
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("app", mosesContext.getEnvironment().getAppName());
            body.put("events", names(events));
            return new Request.Builder().url(reportUrl)
                    .post(RequestBody.create(OkHttpMimeTypes.JSON, new Gson().toJson(body))).build();
        }

        @Override public void onMosesConfigChanged(MosesConfig config) { }
    }

    /**
     * A CopyOnWriteArrayList, so callbacks can add entries from another thread while the test
     * thread polls size; being a List, it compares equal to List.of results.
     */
    static final class Results extends CopyOnWriteArrayList<String> implements EventReporter.ResultListener {
        @Override public void onReportSuccess(List<? extends Event> events) { add("success " + events); }
        @Override public void onReportFailure(List<? extends Event> events) { add("failure " + events); }
    }

    @Test
    public void postsBatchesToReportUrl() throws Exception {
        MosesContext context = start(params().build());
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is then read back through getAddress when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/busy", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "busy".getBytes(StandardCharsets.UTF_8);
            // The 503 carries a body, so the failure path has a response body to close before the
            // connection can be reused.
            exchange.sendResponseHeaders(503, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        // Success reaches the strategy: the event is reported once and dropped from its cache.
        JsonReporter reporter = new JsonReporter(url);
        Moses2.send(new Ping("hello"), reporter, new RetryPolicy(100, 0, 100, 1));
        await(() -> bodies.size() == 1);
        assertEquals("application/json; charset=utf-8 {\"app\":\"demo-app\",\"events\":[\"hello\"]}", bodies.get(0));
        // Moves the clock well past the retry policy's timings, so a repeat send would have
        // happened by now if success had not removed the event.
        advance(1000);
        assertEquals(1, reporter.requests.get());

        // An error answer is a failure, and its body is closed so the connection goes back to the pool.
        List<Event> batch = Collections.singletonList(new Ping("x"));
        JsonReporter busy = new JsonReporter(url.replace("/report", "/busy"));
        // The reporter only reports once enabled, so the test attaches it and waits for isEnabled
        // before calling report.
        context.attachComponent(busy);
        Results results = new Results();
        await(busy::isEnabled);
        busy.report(batch, results);
        await(() -> results.size() == 1);
        assertEquals(List.of("failure [x]"), results);
        // okHttpClient is private, so reflection reads it; exactly one idle connection means the
        // single 503 exchange released its connection.
        Field client = OkHttpEventReporter.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        assertEquals(1, ((OkHttpClient) client.get(busy)).connectionPool().idleConnectionCount());
        // The remaining cases fail before any request is sent, so the server can stop at once.
        server.stop(0);

        // Without a URL, or with a request that cannot be built, a batch fails at once.
        for (JsonReporter failing : new JsonReporter[]{new JsonReporter(null), new JsonReporter("no scheme")}) {
            context.attachComponent(failing);
            await(failing::isEnabled);
            // results is reused, so it is cleared for each reporter; there is no await, which
            // means the failure must be recorded before report returns.
            results.clear();
            failing.report(batch, results);
            assertEquals(List.of("failure [x]"), results);
            assertEquals(failing.url == null ? 0 : 1, failing.requests.get());
        }
    }
}
