package com.valvotro.moses2.support.config;

import static com.valvotro.moses2.support.config.ConfigTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.valvotro.moses2.support.Moses2;
import com.valvotro.moses2.support.StartParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/** Job c: a second process reads and writes the master's config through MosesConfigService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MosesConfigClientTest {

    @Test
    public void clientFollowsMasterAndCommitsItsPuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartParams params = new StartParams.Builder().productName("demo").appName("demoApp")
                .reportUrl("http://127.0.0.1:9/report").deviceId("device-1").build();
        // The master process: Moses2 and the service the system creates there.
        ConfigTestSupport.resetMoses2();
        Moses2.init(app, params);
        await(Moses2::isInitialized);
        MosesConfigMaster master = (MosesConfigMaster) Moses2.getMosesContext().getConfig();
        MosesConfigService service = Robolectric.setupService(MosesConfigService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MosesConfigService.class),
                service.onBind(new Intent(app, MosesConfigService.class)));

        // Another process: the master is named elsewhere, so Moses2 makes a MosesConfigClient.
        ConfigTestSupport.resetMoses2();
        Moses2.init(app, params, app.getPackageName() + ":master", null);
        await(Moses2::isInitialized);
        MosesConfigClient client = (MosesConfigClient) Moses2.getMosesContext().getConfig();
        AtomicInteger changes = new AtomicInteger();
        client.addChangeListener(config -> changes.incrementAndGet());

        await(() -> "demo".equals(client.getString("productName")));
        master.putInt("reportThreshold", 42);
        await(() -> client.getInt("reportThreshold", 0) == 42);
        client.putString("userId", "user-7");
        await(() -> "user-7".equals(master.getString("userId")) && "user-7".equals(client.getString("userId")));
        await(() -> changes.get() >= 3);
        System.out.println("job c: client sees " + client.getString("productName") + ", reportThreshold "
                + client.getInt("reportThreshold") + "; master got userId " + master.getString("userId"));
        ConfigTestSupport.resetMoses2();
    }
}
