/*
 * Starts analytics through MosesInitializer on a bare Application and checks what reaches the log
 * receiver held by AliLogTestSupport. It covers the project, store, topic and contents of tracked
 * logs. It also covers the throttle that passes 20 non-vod logs per period while vod logs pass
 * untouched, and the env switch that persists a type and moves logs to another project. Each test
 * reads received logs from an index taken at its start, so logs from earlier tests are ignored.
 */
package la.kaike.future_school_flutter.moses;

import static com.valvotro.moses2.alilog.AliLogTestSupport.await;
import static com.valvotro.moses2.alilog.AliLogTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.valvotro.moses2.alilog.AliLogTestSupport;
import com.valvotro.moses2.alilog2.AliLog2Tracker;
import com.valvotro.moses2.support.Moses2;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import logservice.LogServiceStandIn;

/** The app's analytics start (job a) and its env switch (job d), posting to the log service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MosesInitializerTest {

    /**
     * Receiver of posted logs, taken from AliLogTestSupport before each test.
     */
    private LogServiceStandIn standIn;
    private Application app;

    @AfterClass
    public static void finish() throws Exception {
        AliLogTestSupport.finish();
    }

    /**
     * Waits until Moses2 is initialized and the NonVodThrottleInterceptor is registered too, since
     * logs put before the interceptor is in place would not be throttled.
     */
    @Before
    public void setUp() throws Exception {
        standIn = AliLogTestSupport.standIn();
        AliLogTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        MosesInitializer.INSTANCE.init(app);
        await(() -> Moses2.isInitialized()
                && Moses2.getMosesContext().getInterceptors().stream().anyMatch(i -> i instanceof NonVodThrottleInterceptor));
    }

    @Test
    public void initTracksTheAssetTopicsAndThrottlesAllButVod() throws Exception {
        int from = standIn.received().size();
        // Thirty of each, so the app logs run past the 20 the throttle lets through.
        for (int i = 0; i < 30; i++) {
            AliLog2Tracker.putLog(1, "app", "home", null, "app-" + i);
            AliLog2Tracker.putLog(1, "vod", "player", null, "vod-" + i);
        }
        AliLogTestSupport.drainMosesMain();

        // app-19 is the last app log the throttle passes and vod-29 the last vod log, so waiting
        // on both means the whole batch has been handled.
        await(() -> logs(from, "content", "vod-29").size() == 1 && logs(from, "content", "app-19").size() == 1);
        // For putLog(1, "app", "home", null, "app-0") the topic comes from the second argument and
        // the module from the third. Project and store are those of env type 1.
        LogServiceStandIn.ReceivedLog first = logs(from, "content", "app-0").get(0);
        assertEquals("app-log", first.project);
        assertEquals("client", first.store);
        assertEquals("app", first.topic);
        assertEquals("home", first.contents.get("module"));
        // The throttle lets the first 20 of a 100 s period through; vod is not throttled.
        AliLog2Tracker.putLog(1, "app", "home", null, "app-in-period");
        AliLogTestSupport.drainMosesMain();
        // Advancing the main looper by 101 s moves past the 100 s period, so app-next-period falls
        // in a new one and passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        AliLog2Tracker.putLog(1, "app", "home", null, "app-next-period");
        await(() -> logs(from, "content", "app-next-period").size() == 1);
        // A copy, so the stream and subList work on one fixed list.
        List<LogServiceStandIn.ReceivedLog> all = new java.util.ArrayList<>(standIn.received());
        Set<String> contents = all.subList(from, all.size()).stream()
                .map(log -> log.contents.get("content")).collect(Collectors.toSet());
        for (int i = 0; i < 30; i++) {
            assertTrue(contents.contains("vod-" + i));
            assertEquals(i < 20, contents.contains("app-" + i));
        }
        assertFalse(contents.contains("app-in-period"));
    }

    @Test
    public void saveEnvTypeSwitchesTheConfigAsset() throws Exception {
        // The default env type is 1, and saving 1 or 4 returns false. Saving 2 returns true,
        // stores 2 under env_type in the moses preferences, and routes later logs to app-log-sit.
        assertEquals(1, MosesInitializer.INSTANCE.obtainEnvType());
        assertFalse(MosesInitializer.INSTANCE.saveEnvType(1));
        assertFalse(MosesInitializer.INSTANCE.saveEnvType(4));

        assertTrue(MosesInitializer.INSTANCE.saveEnvType(2));
        assertEquals(2, app.getSharedPreferences("moses", Context.MODE_PRIVATE).getInt("env_type", 0));
        int from = standIn.received().size();
        AliLog2Tracker.putLog(1, "vod", "player", null, "on sit");
        await(() -> logs(from, "content", "on sit").size() == 1);
        assertEquals("app-log-sit", logs(from, "content", "on sit").get(0).project);
        assertEquals(2, MosesInitializer.INSTANCE.obtainEnvType());
    }
}
