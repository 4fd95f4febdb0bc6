/*
 * Runs the config jobs through Moses2.init against a live StandIn child serving CONFIG_JSON. It
 * covers: the master layering runtime values over startup values over remote ones;
 * MosesConfigHelper writing typed values and strategy settings; remote loading with a fall back to
 * the cache on the next start; a reload when the remote URL changes; and a MosesConfigClient
 * syncing with the master through MosesConfigService. Every test gets a fresh child in setUp and
 * resets Moses2 in both setUp and tearDown, because init state lives in statics that outlive a
 * test.
 */
package com.valvotro.moses2.support.config;

import static com.valvotro.moses2.support.config.ConfigTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;

import com.valvotro.moses2.MosesConfig;
import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.support.Moses2;
import com.valvotro.moses2.support.StartParams;
import com.valvotro.moses2.support.strategy.PeriodicStrategy;
import com.valvotro.moses2.support.util.CacheProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The config jobs, each from Moses2.init, remote values from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings("unchecked")
public class MosesConfigJobsTest {

    /**
     * A new child per test, started with CONFIG_JSON, even for tests that use no remote values.
     */
    private ConfigTestSupport.StandIn standIn;
    /**
     * Messages from the logger passed to init, searched for the time-sync failure message.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = new ConfigTestSupport.StandIn(ConfigTestSupport.CONFIG_JSON);
        ConfigTestSupport.resetMoses2();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the child and resets Moses2 so that the next test's init is not skipped.
        standIn.close();
        ConfigTestSupport.resetMoses2();
    }

    /**
     * remoteConfUrl may be null for no remote config. A null masterProcess makes this process the
     * master; another name makes it a client. The cast to T is unchecked: the caller's variable
     * type picks MosesConfigMaster or MosesConfigClient, and a mismatch surfaces as a
     * ClassCastException at that assignment.
     */
    private <T extends MosesConfig> T start(String remoteConfUrl, String masterProcess) throws Exception {
        StartParams params = new StartParams.Builder().productName("demo").appName("demoApp")
                .reportUrl("http://127.0.0.1:9/report").remoteConfUrl(remoteConfUrl).channel("store")
                .deviceId("device-1").logLevel(MosesLogger.LEVEL_DEBUG).loggers(ConfigTestSupport.logger(logs)).build();
        Moses2.init(RuntimeEnvironment.getApplication(), params, masterProcess, null);
        await(Moses2::isInitialized);
        return (T) Moses2.getMosesContext().getConfig();
    }

    @Test
    public void masterLayersRuntimeOverStartupOverRemote() throws Exception {
        MosesConfigMaster config = start(standIn.url, null);
        // Waits until all three remote loads have landed, so that no late remote value fires the
        // listener added next.
        await(() -> config.getInt("reportBatchSize") != null && config.getStringArray("blackList") != null
                && config.getLong("serverTimeDiff") != null);
        List<MosesConfig> heard = new CopyOnWriteArrayList<>();
        config.addChangeListener(heard::add);

        // Runtime puts: productName overrides the startup "demo", and reportThreshold 99 overrides
        // the remote 30.
        config.putString("productName", "runtime");
        config.putInt("reportThreshold", 99);

        assertEquals("runtime", config.getString("productName"));
        // channel keeps its startup value and reportBatchSize its remote 10: a layer hides only
        // the keys it holds.
        assertEquals("store", config.getString("channel"));
        assertEquals(99, config.getInt("reportThreshold", 0));
        assertEquals(10, config.getInt("reportBatchSize", 0));
        // One change notification per put.
        assertEquals(2, heard.size());
        // A startup value cannot be removed through the config.
        assertThrows(UnsupportedOperationException.class, () -> config.remove("channel"));
        // The parcelable snapshot carries the same merged view as the live config.
        ParcelableMosesConfig merged = config.obtainParcelableMosesConfig();
        assertEquals("runtime", merged.getString("productName"));
        assertEquals(99, merged.getInt("reportThreshold", 0));
        assertEquals(10, merged.getInt("reportBatchSize", 0));
    }

    @Test
    public void helperWritesTheLiveConfig() throws Exception {
        MosesConfigMaster config = start(null, null);
        MosesContext ctx = Moses2.getMosesContext();
        // Registered only so that its toString can show whether interval and batch size from the
        // config reached it.
        PeriodicStrategy strategy = new PeriodicStrategy(-1, null, null);
        ctx.registerStrategy("config-job", strategy);
        MosesConfigHelper helper = new MosesConfigHelper(ctx).setChannel("beta").setDebug(true).setEnabled(false)
                .setProductName("p2").setReportUrl("http://127.0.0.1:9/r2")
                .setConfig("reportPeriodicInterval", 7000L).setConfig("reportPeriodicBatchSize", 12);
        // One value of each type the helper accepts: boolean, int and long arrays, a Bundle, a
        // StringBuilder, a String array and a Bundle array.
        Object[] values = {new boolean[]{true}, new int[]{1}, new long[]{2L}, new Bundle(), new StringBuilder("s"),
                new String[]{"x"}, new Bundle[]{new Bundle()}};
        for (Object value : values) {
            helper.setConfig("typed", value);
            // assertEquals compares arrays by reference, so the config must hand back the very
            // object it was given.
            assertEquals(value, config.get("typed"));
        }
        // Writing the merged config into a Parcel shows that every accepted type can be parcelled.
        Parcel parcel = Parcel.obtain();
        config.obtainParcelableMosesConfig().writeToParcel(parcel, 0); // the Bundle[] travels as Parcelable[]
        parcel.recycle();

        assertEquals("beta", ctx.getEnvironment().getChannel());
        assertEquals(false, config.getBoolean("enabled"));
        assertEquals(true, config.getBoolean("debug"));
        // The strategy picks up the values asynchronously. The trailing comma in "batchSize=12,"
        // keeps a value such as 120 from matching.
        await(() -> strategy.toString().contains("interval=7000") && strategy.toString().contains("batchSize=12,"));
        // Types outside the accepted set are refused, including an Integer array even though int[]
        // is accepted.
        assertThrows(IllegalArgumentException.class, () -> helper.setConfig("typed", new Object()));
        assertThrows(IllegalArgumentException.class, () -> helper.setConfig("typed", new Object[0]));
        assertThrows(IllegalArgumentException.class, () -> helper.setConfig("typed", new Integer[]{1}));
    }

    @Test
    public void remoteSourceLoadsParamsBlacklistAndTimeThenFallsBackToCache() throws Exception {
        MosesConfigMaster config = start(standIn.url, null);
        MosesContext ctx = Moses2.getMosesContext();
        PeriodicStrategy strategy = new PeriodicStrategy(-1, null, null);
        ctx.registerStrategy("config-job", strategy);
        await(() -> config.getStringArray("blackList") != null && config.getLong("serverTimeDiff") != null
                && config.getInt("reportPeriodicBatchSize") != null);

        // From CONFIG_JSON: pageRowLimit 30, batchPageRowLimit 10, and intervalTime 60 seconds
        // read as 60_000 ms.
        assertEquals(30, config.getInt("reportThreshold", 0));
        assertEquals(10, config.getInt("reportBatchSize", 0));
        assertEquals(60_000L, config.getLong("reportPeriodicInterval", 0));
        String[] blackList = {"http://127.0.0.1/blocked/a", "http://127.0.0.1/blocked/b"};
        assertArrayEquals(blackList, config.getStringArray("blackList"));
        // batchVideoRowLimit 5 arrives as the strategy's batch size.
        await(() -> strategy.toString().contains("interval=60000") && strategy.toString().contains("batchSize=5,"));
        long diff = config.getLong("serverTimeDiff", 0);
        // Server time is elapsedRealtime plus the stored diff. The equality holds exactly only
        // while the fake clock does not move between the two reads.
        assertEquals(SystemClock.elapsedRealtime() + diff, ctx.getEnvironment().getServerTime());
        assertTrue(Math.abs(ctx.getEnvironment().getServerTime() - System.currentTimeMillis()) < 60_000);
        // The cached blacklist file has one line per entry, two here.
        File cache = new File(CacheProvider.getDir(ctx), "blacklist.txt");
        assertEquals(2, Files.readAllLines(cache.toPath()).size());

        // Next start, service gone: blacklist and params from the cache.
        standIn.close();
        ConfigTestSupport.resetMoses2();
        // Same URL, but the child is gone, so every remote load fails.
        MosesConfigMaster again = start(standIn.url, null);
        await(() -> again.getStringArray("blackList") != null && again.getInt("reportThreshold") != null);
        // The blacklist and strategy params come back from the cache.
        assertArrayEquals(blackList, again.getStringArray("blackList"));
        assertEquals(60_000L, again.getLong("reportPeriodicInterval", 0));
        // Server time is not taken from the cache: the sync fails and serverTimeDiff stays unset.
        await(() -> logs.contains("Sync server time failed, use system time"));
        assertNull(again.getLong("serverTimeDiff"));
    }

    @Test
    public void changedRemoteUrlReloads() throws Exception {
        MosesConfigMaster config = start(null, null);

        // Setting a remote URL on a running master starts the remote loads.
        new MosesConfigHelper(Moses2.getMosesContext()).setRemoteConfigUrl(standIn.url);

        // The request count must be exactly 1: the URL change triggers one global config request,
        // and a second one would make this await time out.
        await(() -> config.getInt("reportThreshold") != null && config.getStringArray("blackList") != null
                && standIn.requests("getGlobalConf") == 1);
    }

    /** Job c: another process reads and writes the master's config through MosesConfigService. */
    @Test
    public void clientFollowsMasterAndCommitsItsPuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The master process and its service.
        MosesConfigMaster master = start(null, null);
        // Robolectric builds the service, and its binder becomes what bindService returns for that
        // component, so a client in this JVM binds to it as it would across processes.
        MosesConfigService service = Robolectric.setupService(MosesConfigService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MosesConfigService.class),
                service.onBind(new Intent(app, MosesConfigService.class)));

        // Another process: the master is named elsewhere, so Moses2 makes a MosesConfigClient.
        ConfigTestSupport.resetMoses2();
        // The master name differs from this process's name, so init makes a client. The old master
        // object stays alive and is reachable through the bound service.
        MosesConfigClient client = start(null, app.getPackageName() + ":master");
        AtomicInteger changes = new AtomicInteger();
        client.addChangeListener(config -> changes.incrementAndGet());

        // The client first fills itself from the master through the service.
        await(() -> "demo".equals(client.getString("productName")));
        master.putInt("reportThreshold", 42);
        await(() -> client.getInt("reportThreshold", 0) == 42);
        // A client put is committed to the master and comes back to the client.
        client.putString("userId", "user-7");
        await(() -> "user-7".equals(master.getString("userId")) && "user-7".equals(client.getString("userId")));
        // Counted with >= because extra change notifications may arrive.
        await(() -> changes.get() >= 3);
    }
}
