/*
 * Drives PlayerPlugin the way Dart would. Method calls go into a fresh FlutterEngine on kkl/player
 * and flutter/platform_views, and replies are caught in a Reply. Every call the plugin sends back
 * to Dart on kkl/player is recorded in events. Tests create and prepare players, then advance the
 * main looper in 100 ms steps until the matching event for that player shows up. The media are WAV
 * and HLS files written to a temporary folder, played from file URIs or a local HTTP server.
 */
package la.kaike.future_school_flutter.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valvotro.player.TestMedia;

import io.flutter.embedding.engine.FlutterEngine;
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
    /**
     * Every call the plugin sent to Dart, in arrival order. await scans this list from the start,
     * so tests clear it before waiting on an event that also happened earlier.
     */
    private final List<MethodCall> events = new ArrayList<>();

    /** The platform's answer to one call: a value or an error code. */
    static final class Reply implements MethodChannel.Result {
        Object value;
        /**
         * Starts as "none" so an unanswered call can be told apart from a success, which sets code
         * to null. error and notImplemented leave value untouched.
         */
        String code = "none";

        public void success(Object result) {
            value = result;
            code = null;
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
        }

        public void notImplemented() {
            code = "notImplemented";
        }
    }

    @Before
    public void setUp() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new PlayerPlugin());
        // Records each call the plugin sends to Dart on kkl/player, without replying.
        engine.getDartExecutor().setDartMessageHandler("kkl/player", (call, reply) -> events.add(call));
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    /**
     * Arguments come as key, value pairs: callOn(ch, "seek", "playerId", 3, "position", 1000)
     * sends {playerId=3, position=1000}. A later duplicate key overwrites the earlier one.
     */
    private Reply callOn(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Reply reply = new Reply();
        engine.getDartExecutor().sendFromDart(channel, new MethodCall(method, args), reply);
        return reply;
    }

    private Reply call(String method, Object... keyValues) {
        return callOn("kkl/player", method, keyValues);
    }

    private int create() {
        return (Integer) call("createPlayer").value;
    }

    /**
     * The extra pairs come after url, so they can add keys such as startPosition or override the
     * defaults, as mediaType AssetMediaSource does. The prepare call itself must answer with a
     * null code.
     */
    private int prepare(String url, Object... more) {
        int playerId = create();
        List<Object> args = new ArrayList<>(List.of("playerId", playerId, "mediaType", "UrlMediaSource", "url", url));
        args.addAll(List.of(more));
        assertNull(call("prepare", args.toArray()).code);
        return playerId;
    }

    /**
     * Advances the main looper in ms/100 steps of 100 ms, sleeping 10 ms of real time after each
     * step so work on other threads can run. idle(1000) is 10 steps, and anything under 100 does
     * nothing.
     */
    private void idle(int ms) throws InterruptedException {
        for (int step = 0; step < ms / 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until an event of the player matches (at most 30 s player time). */
    private Map<?, ?> await(int playerId, String method, Predicate<Map<?, ?>> test) throws InterruptedException {
        // Checks before each idle, so an event already in the list returns at once; 300 rounds of
        // 100 ms give the 30 s limit. playerId is compared with equals against an Integer, so the
        // event must carry an Integer id.
        for (int step = 0; step < 300; step++, idle(100)) {
            for (MethodCall event : events) {
                Map<?, ?> args = (Map<?, ?>) event.arguments;
                if (event.method.equals(method) && args.get("playerId").equals(playerId) && test.test(args)) {
                    return args;
                }
            }
        }
        throw new AssertionError("no " + method + " in " + events);
    }

    private Map<?, ?> awaitState(int playerId, int state) throws InterruptedException {
        return await(playerId, "onStateChanged", e -> e.get("state").equals(state));
    }

    @Test
    public void createsPlayersTexturesAndSurfaces() {
        int playerId = create();
        // Ids start at 1 or more and go up by one per createPlayer.
        assertTrue(playerId >= 1);
        assertEquals(playerId + 1, call("createPlayer").value);

        // createTexture answers with a Long, which is narrowed to int so it can be sent back as
        // surfaceId.
        int textureId = (int) (long) (Long) call("createTexture").value;
        assertNull(call("setVideoSurface", "playerId", playerId, "surfaceId", textureId, "isTexture", true).code);
        assertNull(call("destroyTexture", "textureId", textureId).code);
        // Once the texture is destroyed, binding it fails with 10001 and destroying it again fails
        // with -1.
        assertEquals("10001", call("setVideoSurface", "playerId", playerId, "surfaceId", textureId, "isTexture", true).code);
        assertEquals("-1", call("destroyTexture", "textureId", textureId).code);

        // A "VideoSurface" platform view, created over flutter/platform_views, gives its TextureView.
        assertNull(callOn("flutter/platform_views", "create", "id", 7, "viewType", "VideoSurface").code);
        assertTrue(engine.getPlatformViewsController().getPlatformViewById(7) instanceof ImmersiveTextureView);
        // Without isTexture, surfaceId names a platform view. View 7 binds, while unknown view 8
        // and a missing surfaceId give 10001, and unknown player 42 gives 10000.
        assertNull(call("setVideoSurface", "playerId", playerId, "surfaceId", 7).code);
        assertEquals("10001", call("setVideoSurface", "playerId", playerId, "surfaceId", 8).code);
        assertEquals("10001", call("setVideoSurface", "playerId", playerId).code);
        assertEquals("10000", call("setVideoSurface", "playerId", 42, "surfaceId", 7).code);
    }

    @Test
    public void playsAFileToTheEndAndAgain() throws Exception {
        File wav = TestMedia.wav(folder.getRoot(), "tone.wav", 3000);
        int id = prepare("file://" + wav);
        assertNull(call("setPlayWhenReady", "playerId", id, "playWhenReady", true).code);
        // The tone was written 3000 ms long, and the reported duration matches it.
        assertEquals(3000, await(id, "onDurationChanged", e -> !e.get("duration").equals(0)).get("duration"));
        await(id, "onSeekableChanged", e -> e.get("seekable").equals(true));
        awaitState(id, 2);
        awaitState(id, 3);
        assertEquals(true, awaitState(id, 4).get("playWhenReady"));
        // At the end the position is the duration.
        MethodCall position = events.get(events.size() - 2);
        assertEquals("onPositionChanged", position.method);
        assertEquals(3000, ((Map<?, ?>) position.arguments).get("position"));

        // recover at the end seeks to 0 and plays again.
        events.clear();
        assertNull(call("recover", "playerId", id).code);
        await(id, "onSeekComplete", e -> true);
        awaitState(id, 3);
        awaitState(id, 4);
    }

    @Test
    public void playsHlsAndHttpFromALocalServerAndRecoversFromAnError() throws Exception {
        TestMedia.hls(folder.getRoot(), 3);
        TestMedia.wav(folder.getRoot(), "tone.wav", 3000);
        HttpServer server = TestMedia.serve(folder.getRoot());
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // The query after index.m3u8 is ignored when the type is picked from the extension, as
            // the last test checks.
            int hls = prepare(base + "index.m3u8?a=b");
            call("setPlayWhenReady", "playerId", hls, "playWhenReady", true);
            assertEquals(3000, await(hls, "onDurationChanged", e -> !e.get("duration").equals(0)).get("duration"));
            awaitState(hls, 4);

            // Progressive over http from 2 s, reporting the position as it plays.
            int http = prepare(base + "tone.wav", "startPosition", 2000);
            call("setReportPositionHint", "playerId", http, "reportPositionHint", true);
            call("setPlayWhenReady", "playerId", http, "playWhenReady", true);
            int position = (Integer) await(http, "onPositionChanged", e -> !e.get("position").equals(0)).get("position");
            // Playback starts at 2000 ms of a 3000 ms file, so the first nonzero position lies
            // between the two.
            assertTrue("position " + position, position >= 2000 && position < 3000);

            // A missing file is an error; once it is there, recover prepares the source again.
            int late = prepare(base + "late.wav");
            assertEquals(-1, await(late, "onError", e -> true).get("code"));
            awaitState(late, 5);
            TestMedia.wav(folder.getRoot(), "late.wav", 1000);
            call("recover", "playerId", late);
            assertEquals(1000, await(late, "onDurationChanged", e -> !e.get("duration").equals(0)).get("duration"));
            awaitState(late, 3);
            // Past the error, stop reports idle again.
            events.clear();
            call("stop", "playerId", late);
            awaitState(late, 1);
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            server.stop(0);
        }
    }

    @Test
    public void reportsSourcesItCannotPlay() throws Exception {
        int noUrl = create();
        // Sent without url; the failure is read from the onError event, which has code 3000.
        call("prepare", "playerId", noUrl, "mediaType", "UrlMediaSource");
        Map<?, ?> error = await(noUrl, "onError", e -> true);
        assertEquals(3000, error.get("code"));
        assertTrue(((String) error.get("message")).contains("is not supported"));
        awaitState(noUrl, 5);
        // Prepared again after the error, it plays, and stop reports idle.
        File wav = TestMedia.wav(folder.getRoot(), "tone.wav", 3000);
        call("prepare", "playerId", noUrl, "mediaType", "UrlMediaSource", "url", wav.toURI().toString());
        call("setPlayWhenReady", "playerId", noUrl, "playWhenReady", true);
        awaitState(noUrl, 3);
        // Cleared so that the awaited state 1 is the one stop causes.
        events.clear();
        call("stop", "playerId", noUrl);
        awaitState(noUrl, 1);

        // The later mediaType pair overrides UrlMediaSource, and that type is answered with error
        // 3000.
        int otherType = prepare("file:///x.mp4", "mediaType", "AssetMediaSource");
        assertEquals(3000, await(otherType, "onError", e -> true).get("code"));

        // rtmp goes to the RTMP data source, which cannot connect without librtmp.
        int rtmp = prepare("rtmp://127.0.0.1/live/stream");
        assertEquals(-1, await(rtmp, "onError", e -> true).get("code"));
    }

    @Test
    public void controlsPlayback() throws Exception {
        File wav = TestMedia.wav(folder.getRoot(), "tone.wav", 3000);
        int id = prepare(wav.toURI().toString());
        // A missing value argument gives 10002. A playerId sent as the String "1" gives 10000,
        // since it matches no player.
        assertEquals("10002", call("setPlayWhenReady", "playerId", id).code);
        assertEquals("10002", call("setReportPositionHint", "playerId", id).code);
        assertEquals("10002", call("seek", "playerId", id).code);
        assertEquals("10000", call("stop", "playerId", "1").code);
        call("setReportPositionHint", "playerId", id, "reportPositionHint", true);
        // Prepared with playWhenReady unset, the player reaches state 3 without playing.
        awaitState(id, 3);
        // Paused, no position comes; playing with the hint on, it does (every 500 ms: ExoPlayerImplTest).
        events.clear();
        idle(1000);
        assertTrue(events.isEmpty());
        call("setPlayWhenReady", "playerId", id, "playWhenReady", true);
        await(id, "onPositionChanged", e -> true);

        events.clear();
        call("seek", "playerId", id, "position", 1000);
        await(id, "onSeekComplete", e -> true);
        call("stop", "playerId", id);
        awaitState(id, 1);

        events.clear();
        call("reset", "playerId", id);
        // reset reports duration 0 and seekable false.
        await(id, "onDurationChanged", e -> e.get("duration").equals(0));
        await(id, "onSeekableChanged", e -> e.get("seekable").equals(false));

        assertNull(call("release", "playerId", id).code);
        // A released id is unknown to the plugin, so prepare on it gives 10000.
        assertEquals("10000", call("prepare", "playerId", id, "mediaType", "UrlMediaSource", "url", wav.toURI().toString()).code);
    }

    @Test
    public void takesTheFileExtensionBeforeTheQuery() {
        // The extension is taken before the query, even when the query holds its own dot.
        assertEquals("m3u8", FileExtensionKt.getFileExtension("http://127.0.0.1/x.m3u8?a=b.mp4"));
        // Only the last path segment counts, so the dot in the directory a.b is ignored; with no
        // dot the result is empty.
        assertEquals("mp4", FileExtensionKt.getFileExtension("file:///a.b/clip.mp4"));
        assertEquals("", FileExtensionKt.getFileExtension("asset:///clip"));
        // A dot in the host counts: "1/live" is played as a plain URI.
        assertEquals("1/live", FileExtensionKt.getFileExtension("rtmp://127.0.0.1/live"));
    }
}
