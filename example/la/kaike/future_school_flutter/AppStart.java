/*
 * Starts the app's Android side under Robolectric and drives it the way Dart would. The class
 * setup starts LogServiceStandIn on port 0 and stops it at once, keeping only the trust store it
 * leaves in logServiceDir, and points the JVM at that store. The test then starts the service
 * again on port 443 with the same directory. Once MainActivity is set up, every player call goes
 * through call(), which needs the engine field set first, and idle() advances the main looper
 * between steps so the player's posted work runs.
 */
package la.kaike.future_school_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvotro.moses2.alilog2.AliLog2Tracker;
import com.valvotro.moses2.support.Moses2;
import com.valvotro.player.TestMedia;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import logservice.LogServiceStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric as the Android host: the log service stand-in comes up first,
 * then the Application (analytics start) and MainActivity (the player plugin on its engine). This
 * class then plays the Dart side over the kkl/player channel and logs once through the tracker,
 * printing every result and event that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String KEY = "YOUR_ACCESS_KEY_ID";
    private static final String SECRET = "YOUR_ACCESS_KEY_SECRET";
    private static final File HOSTS = new File("stubs/logservice/hosts");
    /**
     * Static so the directory made in the class setup, whose trust store the JVM now uses, is the
     * one the test's second start reuses.
     */
    private static File logServiceDir;
    private static LogServiceStandIn logService;
    private FlutterEngine engine;

    /** Before the Application starts: the log service's certificate, trusted by the app's JVM. */
    @BeforeClass
    public static void trustTheLogService() throws Exception {
        logServiceDir = Files.createTempDirectory("logservice").toFile();
        // Port 0, then stop at once: only the files it leaves in logServiceDir are used
        // afterwards.
        LogServiceStandIn.start(KEY, SECRET, 0, HOSTS, logServiceDir).stop();
        // Set as system properties before any test runs, so TLS connections the app opens later in
        // this JVM are checked against this store.
        System.setProperty("javax.net.ssl.trustStore", LogServiceStandIn.trustStore(logServiceDir).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", LogServiceStandIn.STORE_PASSWORD);
    }

    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        logService = LogServiceStandIn.start(KEY, SECRET, 443, HOSTS, logServiceDir);
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        engine.getDartExecutor().setDartMessageHandler("kkl/player",
                (call, reply) -> System.out.println("event  " + call.method + " " + call.arguments));
        // Waits at most 600 rounds of idle(100), 60 s of looper time, and carries on even if
        // analytics never start.
        idle(() -> Moses2.isInitialized());
        System.out.println("analytics initialized: " + Moses2.isInitialized());

        File media = TestMedia.wav(Files.createTempDirectory("media").toFile(), "tone.wav", 2000);
        // The id is null unless success was called before sendFromDart returned.
        Object playerId = call("createPlayer");
        call("prepare", "playerId", playerId, "mediaType", "UrlMediaSource", "url", "file://" + media);
        call("setReportPositionHint", "playerId", playerId, "reportPositionHint", true);
        call("setPlayWhenReady", "playerId", playerId, "playWhenReady", true);
        idle(1000);
        call("seek", "playerId", playerId, "position", 500);
        idle(600);
        call("stop", "playerId", playerId);
        idle(200);
        call("release", "playerId", playerId);
        call("stop", "playerId", playerId);

        // Counted first so the wait below ends only when a new log arrives, not on logs left from
        // start-up.
        int before = logService.received().size();
        AliLog2Tracker.putLog(1, "vod", "player", "example", "hello from the example");
        idle(() -> logService.received().size() > before);
        for (LogServiceStandIn.ReceivedLog log : logService.received()) {
            System.out.println("log service received: " + log);
        }
    }

    /**
     * Pairs keyValues as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value. The reply is read
     * right after sendFromDart returns, so only a synchronous success gives a value; error,
     * notImplemented or a late reply give null.
     */
    private Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        Object[] answer = new Object[1];
        engine.getDartExecutor().sendFromDart("kkl/player", new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println("result " + method + " -> " + result);
                answer[0] = result;
            }

            public void error(String code, String message, Object details) {
                System.out.println("result " + method + " -> error " + code + " " + message);
            }

            public void notImplemented() {
                System.out.println("result " + method + " -> not implemented");
            }
        });
        return answer[0];
    }

    /**
     * Each step moves the main looper 50 ms forward and sleeps 20 ms of real time. ms/50 rounds
     * down, so idle(120) runs 2 steps and anything under 50 runs none.
     */
    private static void idle(int ms) throws InterruptedException {
        for (int step = 0; step < ms / 50; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Checks until before each round and stops after 600 rounds without failing; an exception from
     * until propagates.
     */
    private static void idle(java.util.concurrent.Callable<Boolean> until) throws Exception {
        for (int step = 0; step < 600 && !until.call(); step++) {
            idle(100);
        }
    }
}
