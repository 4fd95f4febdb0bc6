/*
 * Boots the app under Robolectric and checks both halves of its start. MainApplication.onCreate
 * brings up the Moses2 analytics with the Application itself as its context. A launched
 * MainActivity's Flutter engine then answers a createPlayer call on the kkl/player channel with
 * player id 1.
 */
package la.kaike.future_school_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valvotro.moses2.alilog.AliLogTestSupport;
import com.valvotro.moses2.support.Moses2;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the Application starts analytics, MainActivity plugs the player into its engine. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Runs after each test, so the AliLogTestSupport state used by the analytics start is finished
     * even when an assertion fails.
     */
    @After
    public void tearDown() throws Exception {
        AliLogTestSupport.finish();
    }

    @Test
    public void applicationStartsAnalyticsAndActivityServesThePlayerChannel() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        AliLogTestSupport.resetApp();
        app.onCreate();
        AliLogTestSupport.await(Moses2::isInitialized);
        assertSame(app, Moses2.getMosesContext().getContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is a one-slot array because the anonymous Result can only write to an effectively
        // final local. Each callback stores what it got, so a failure shows up in the assertion as
        // an error code or "notImplemented".
        Object[] playerId = new Object[1];
        activity.getFlutterEngine().getDartExecutor().sendFromDart("kkl/player",
                new MethodCall("createPlayer", Collections.emptyMap()), new MethodChannel.Result() {
                    public void success(Object result) {
                        playerId[0] = result;
                    }

                    public void error(String code, String message, Object details) {
                        playerId[0] = code;
                    }

                    public void notImplemented() {
                        playerId[0] = "notImplemented";
                    }
                });
        // The check comes right after sendFromDart, so the reply must arrive before that call
        // returns. 1 is the id of the first player the engine creates.
        assertEquals(1, playerId[0]);
    }
}
