package la.kaike.future_school_flutter.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.valvotro.player.TestMedia;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Each job of the player plugin, driven over the kkl/player channel as the Dart side does. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FlutterEngine engine;
    private DartExecutor dart;
    private final List<MethodCall> events = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    /** What the platform answered to one call. */
    static final class Reply implements MethodChannel.Result {
        Object value;
        String code;
        boolean answered;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answered = true;
            code = errorCode;
        }

        @Override
        public void notImplemented() {
            answered = true;
            code = "notImplemented";
        }
    }

    @Before
    public void setUp() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new PlayerPlugin());
        dart = engine.getDartExecutor();
        dart.setDartMessageHandler("kkl/player", (call, reply) -> {
            events.add(call);
            times.add(SystemClock.uptimeMillis());
        });
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    private Reply callOn(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        Reply reply = new Reply();
        dart.sendFromDart(channel, new MethodCall(method, args), reply);
        return reply;
    }

    private Reply call(String method, Object... keyValues) {
        return callOn("kkl/player", method, keyValues);
    }

    private int createPlayer() {
        return (Integer) call("createPlayer").value;
    }

    /** Runs the main looper in 100 ms steps until an event matches, for at most 20 s of player time. */
    private Map<?, ?> await(String method, Predicate<Map<?, ?>> test) throws InterruptedException {
        for (int step = 0; step < 200; step++) {
            for (MethodCall event : events) {
                if (event.method.equals(method) && test.test((Map<?, ?>) event.arguments)) {
                    return (Map<?, ?>) event.arguments;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        throw new AssertionError("no " + method + " in " + events);
    }

    private void idle(int ms) throws InterruptedException {
        for (int step = 0; step < ms / 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private Map<?, ?> awaitState(int state) throws InterruptedException {
        return await("onStateChanged", e -> e.get("state").equals(state));
    }

    private long count(String method) {
        return events.stream().filter(e -> e.method.equals(method)).count();
    }

    @Test
    public void createsPlayersTexturesAndSurfaces() {
        int playerId = createPlayer();
        assertTrue(playerId >= 1);
        assertEquals(playerId + 1, createPlayer());

        long textureId = (Long) call("createTexture").value;
        Reply texture = call("setVideoSurface", "playerId", playerId, "surfaceId", (int) textureId, "isTexture", true);
        assertEquals(null, texture.code);
        assertEquals("10001", call("setVideoSurface", "playerId", playerId, "surfaceId", 99, "isTexture", true).code);
        assertTrue(call("destroyTexture", "textureId", (int) textureId).answered);
        assertEquals("10001", call("setVideoSurface", "playerId", playerId, "surfaceId", (int) textureId, "isTexture", true).code);
        assertEquals("-1", call("destroyTexture", "textureId", (int) textureId).code);

        // A "VideoSurface" platform view made over flutter/platform_views gives its TextureView.
        assertTrue(callOn("flutter/platform_views", "create", "id", 7, "viewType", "VideoSurface").answered);
        assertTrue(engine.getPlatformViewsController().getPlatformViewById(7) instanceof ImmersiveTextureView);
        assertEquals(null, call("setVideoSurface", "playerId", playerId, "surfaceId", 7).code);
        assertEquals("10001", call("setVideoSurface", "playerId", playerId, "surfaceId", 8).code);
        assertEquals("10001", call("setVideoSurface", "playerId", playerId).code);
        assertEquals("10000", call("setVideoSurface", "playerId", 42, "surfaceId", 7).code);
    }

    @Test
    public void playsAFileToTheEnd() throws Exception {
        File wav = TestMedia.wav(folder.getRoot(), "tone.wav", 3000);
        int playerId = createPlayer();
        assertTrue(call("prepare", "playerId", playerId, "mediaType", "UrlMediaSource", "url", "file://" + wav).answered);
        assertTrue(call("setPlayWhenReady", "playerId", playerId, "playWhenReady", true).answered);
        assertEquals(3000, await("onDurationChanged", e -> !e.get("duration").equals(0)).get("duration"));
        await("onSeekableChanged", e -> e.get("seekable").equals(true));
        awaitState(2);
        awaitState(3);
        Map<?, ?> ended = awaitState(4);
        assertEquals(true, ended.get("playWhenReady"));
        assertEquals(playerId, ended.get("playerId"));
        // Reaching the end reports the duration as the position.
        assertEquals(3000, lastArgs("onPositionChanged").get("position"));

        // recover at the end seeks to 0 and plays again.
        events.clear();
        assertTrue(call("recover", "playerId", playerId).answered);
        await("onSeekComplete", e -> true);
        awaitState(3);
        awaitState(4);
    }

    @Test
    public void playsHlsAndHttpFromALocalServer() throws Exception {
        TestMedia.hls(folder.getRoot(), 3);
        TestMedia.wav(folder.getRoot(), "tone.wav", 3000);
        HttpServer server = TestMedia.serve(folder.getRoot());
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            int hls = createPlayer();
            call("prepare", "playerId", hls, "mediaType", "UrlMediaSource", "url", base + "index.m3u8?a=b");
            call("setPlayWhenReady", "playerId", hls, "playWhenReady", true);
            assertEquals(3000, await("onDurationChanged", e -> e.get("playerId").equals(hls) && !e.get("duration").equals(0)).get("duration"));
            await("onStateChanged", e -> e.get("playerId").equals(hls) && e.get("state").equals(4));

            // Progressive over http, starting at 2 s, reporting its position while it plays.
            int http = createPlayer();
            call("setReportPositionHint", "playerId", http, "reportPositionHint", true);
            call("prepare", "playerId", http, "mediaType", "UrlMediaSource", "url", base + "tone.wav", "startPosition", 2000);
            call("setPlayWhenReady", "playerId", http, "playWhenReady", true);
            int position = (Integer) await("onPositionChanged", e -> e.get("playerId").equals(http) && !e.get("position").equals(0)).get("position");
            assertTrue("position " + position, position >= 2000 && position < 3000);
            await("onStateChanged", e -> e.get("playerId").equals(http) && e.get("state").equals(4));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void reportsSourcesItCannotPlay() throws Exception {
        int noUrl = createPlayer();
        call("prepare", "playerId", noUrl, "mediaType", "UrlMediaSource");
        Map<?, ?> error = await("onError", e -> e.get("playerId").equals(noUrl));
        assertEquals(3000, error.get("code"));
        assertTrue(((String) error.get("message")).contains("is not supported"));
        assertEquals(5, lastArgs("onStateChanged").get("state"));

        int otherType = createPlayer();
        call("prepare", "playerId", otherType, "mediaType", "AssetMediaSource", "url", "file:///x.mp4");
        assertEquals(3000, await("onError", e -> e.get("playerId").equals(otherType)).get("code"));

        // rtmp goes through the RTMP data source factory, which cannot connect without librtmp.
        int rtmp = createPlayer();
        call("prepare", "playerId", rtmp, "mediaType", "UrlMediaSource", "url", "rtmp://127.0.0.1/live/stream");
        Map<?, ?> rtmpError = await("onError", e -> e.get("playerId").equals(rtmp));
        assertEquals(-1, rtmpError.get("code"));
        assertTrue(String.valueOf(rtmpError.get("message")), String.valueOf(rtmpError.get("message")).contains("Source error"));
    }

    @Test
    public void controlsPlayback() throws Exception {
        File wav = TestMedia.wav(folder.getRoot(), "long.wav", 60000);
        int playerId = createPlayer();
        assertEquals("10002", call("setPlayWhenReady", "playerId", playerId).code);
        assertEquals("10002", call("setReportPositionHint", "playerId", playerId).code);
        assertEquals("10002", call("seek", "playerId", playerId).code);
        assertEquals("10000", call("stop", "playerId", "1").code);

        call("setReportPositionHint", "playerId", playerId, "reportPositionHint", true);
        call("prepare", "playerId", playerId, "mediaType", "UrlMediaSource", "url", wav.toURI().toString());
        call("setPlayWhenReady", "playerId", playerId, "playWhenReady", true);
        awaitState(3);
        // While it plays, the position comes every 500 ms; paused, it stops.
        events.clear();
        times.clear();
        idle(1200);
        call("setPlayWhenReady", "playerId", playerId, "playWhenReady", false);
        idle(1200);
        if (System.getProperty("dbg") != null) for (int i = 0; i < events.size(); i++) System.out.println(times.get(i) + " " + events.get(i));
        List<Long> ticks = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).method.equals("onPositionChanged")) {
                ticks.add(times.get(i));
            }
        }
        assertEquals(3, ticks.size());
        assertEquals(500, ticks.get(1) - ticks.get(0));
        assertEquals(500, ticks.get(2) - ticks.get(1));

        events.clear();
        call("seek", "playerId", playerId, "position", 1000);
        await("onSeekComplete", e -> true);
        call("stop", "playerId", playerId);
        awaitState(1);

        events.clear();
        call("reset", "playerId", playerId);
        await("onDurationChanged", e -> e.get("duration").equals(0));
        await("onSeekableChanged", e -> e.get("seekable").equals(false));

        assertTrue(call("release", "playerId", playerId).answered);
        assertEquals("10000", call("prepare", "playerId", playerId, "mediaType", "UrlMediaSource", "url", wav.toURI().toString()).code);
    }

    @Test
    public void recoversFromAnError() throws Exception {
        HttpServer server = TestMedia.serve(folder.getRoot());
        try {
            int playerId = createPlayer();
            call("prepare", "playerId", playerId, "mediaType", "UrlMediaSource",
                    "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/late.wav");
            Map<?, ?> error = await("onError", e -> true);
            assertEquals(-1, error.get("code"));
            awaitState(5);
            // The file appears; recover prepares the same source again.
            TestMedia.wav(folder.getRoot(), "late.wav", 3000);
            events.clear();
            call("recover", "playerId", playerId);
            awaitState(3);
            assertEquals(3000, await("onDurationChanged", e -> true).get("duration"));
        } finally {
            server.stop(0);
        }
    }

    private Map<?, ?> lastArgs(String method) {
        Map<?, ?> last = null;
        for (MethodCall event : events) {
            if (event.method.equals(method)) {
                last = (Map<?, ?>) event.arguments;
            }
        }
        assertNotNull(method, last);
        return last;
    }
}
