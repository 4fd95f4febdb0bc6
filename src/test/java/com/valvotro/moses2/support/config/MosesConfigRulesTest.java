/*
 * Tests the rules beneath the config jobs without Moses2.init. A MosesConfigMaster is attached to
 * a MosesContextImpl on the main looper, so idle() runs its work. It covers source order and
 * readiness, typed getters on a Bundle-backed ParcelableMosesConfig, the AIDL stubs carrying
 * configs through a Parcel, cache expiry by server time in CacheableConfigLoader, and how loaders
 * retry, fall back to the cache, or fail at once. Log messages reach logs through a logger added
 * to the static MosesLogger in setUp and removed in tearDown.
 */
package com.valvotro.moses2.support.config;

import static com.valvotro.moses2.support.config.ConfigTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.support.Moses2;
import com.valvotro.moses2.support.MosesContextImpl;
import com.valvotro.moses2.support.config.remote.AsyncConfigLoader;
import com.valvotro.moses2.support.config.remote.CacheableConfigLoader;
import com.valvotro.moses2.support.config.remote.RemoteConfigSource;
import com.valvotro.moses2.support.config.remote.blacklist.BlackListLoader;
import com.valvotro.moses2.support.config.remote.standardtime.StandardTimeLoader;
import com.valvotro.moses2.support.config.remote.strategyparams.StrategyParamsLoader;
import com.valvotro.moses2.support.util.CachePolicy;
import com.valvotro.moses2.support.util.RetryPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules the config jobs rest on; the master runs on the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MosesConfigRulesTest {

    /**
     * Collects messages; tests look for the exact failure messages the loaders log.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final MosesLogger logger = ConfigTestSupport.logger(logs);
    private MosesConfigMaster master;
    private MosesContextImpl ctx;

    @Before
    public void setUp() {
        // Level and loggers are static, so the logger must be removed again in tearDown or it
        // would keep collecting in later tests.
        MosesLogger.Companion.setLevel(MosesLogger.LEVEL_DEBUG);
        MosesLogger.Companion.add(logger);
        master = new MosesConfigMaster();
        // The context runs on the main looper, so idling that looper drives the master and its
        // loaders.
        ctx = new MosesContextImpl(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), master, null, null, true);
        Moses2.setMosesContext(ctx);
        master.onAttached(ctx);
    }

    @After
    public void tearDown() {
        MosesLogger.Companion.remove(logger);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A config source whose readiness the test flips by hand.
     */
    static final class TestSource extends ConfigSource {
        boolean prepared;

        @Override
        public boolean isPrepared() {
            return prepared;
        }
    }

    @Test
    public void sourcesAreReadInOrderSkippingUnpreparedOnes() {
        TestSource first = new TestSource();
        first.putInt("k", 1);
        first.putString("onlyFirst", "x");
        TestSource second = new TestSource();
        second.prepared = true;
        second.putInt("k", 2);
        master.addSource(first);
        master.addSource(second);
        // The test idles after adding or removing sources, while a change of prepared shows on the
        // next read without idling.
        idle();

        // first is unprepared and skipped, so k comes from second: 2.
        assertEquals(2, master.getInt("k", 0));
        // contains sees a key in an unprepared source even though get does not return it.
        assertTrue(master.contains("onlyFirst"));
        assertNull(master.get("onlyFirst"));
        first.prepared = true;
        // Once first is prepared its k wins: the source added earlier takes precedence, and
        // readiness is checked on each read.
        assertEquals(1, master.getInt("k", 0));
        master.removeSource(first);
        // Removing an already removed source does no harm.
        master.removeSource(first);
        idle();
        assertNull(master.get("onlyFirst"));
    }

    @Test
    public void typedGettersReadStringsAndFallBackToDefaults() {
        Bundle bundle = new Bundle();
        bundle.putString("int", "12");
        bundle.putString("long", "9000000000");
        bundle.putString("bool", "TRUE");
        bundle.putString("text", "yes");
        bundle.putInt("five", 5);
        ParcelableMosesConfig config = new ParcelableMosesConfig(bundle);

        // String values are parsed by the typed getters.
        assertEquals(12, config.getInt("int", 0));
        assertEquals(9_000_000_000L, config.getLong("long", 0));
        // "TRUE" reads as true regardless of case.
        assertEquals(true, config.getBoolean("bool"));
        // A non-boolean string reads as false, not as the default.
        assertEquals(false, config.getBoolean("text", true));
        // getString turns the int 5 into "5".
        assertEquals("5", config.getString("five"));
        // 9000000000 does not fit in an int, so getInt gives the default 7.
        assertEquals(7, config.getInt("long", 7));
        // A stored int is not a boolean, so getBoolean gives the default.
        assertEquals(true, config.getBoolean("five", true));
    }

    /** A binder of another process: calls go through the Parcel. */
    private static IBinder wire(Binder target) {
        // A plain Binder with no attached interface, so asInterface builds a proxy and every call
        // is marshalled into a Parcel and unmarshalled by the target.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void configCrossesTheBinderAsParcel() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("int", 1);
        bundle.putString("string", "s");
        bundle.putStringArray("strings", new String[]{"a", "b"});
        List<ParcelableMosesConfig> heard = new ArrayList<>();
        MosesConfigRemoteListener.Stub listener = new MosesConfigRemoteListener.Stub() {
            @Override
            public void onMosesConfigChanged(ParcelableMosesConfig conf) {
                heard.add(conf);
            }
        };
        List<ParcelableMosesConfig> served = new ArrayList<>();
        MosesConfigServer.Stub server = new MosesConfigServer.Stub() {
            @Override
            public void addListener(MosesConfigRemoteListener l) {
            }

            @Override
            public void removeListener(MosesConfigRemoteListener l) {
            }

            @Override
            public void commitConfigs(ParcelableMosesConfig config) {
                served.add(config);
            }
        };
        // On the local stub, asInterface returns the stub itself, with no Parcel in between.
        assertSame(listener, MosesConfigRemoteListener.Stub.asInterface(listener));
        MosesConfigRemoteListener listenerProxy = MosesConfigRemoteListener.Stub.asInterface(wire(listener));
        MosesConfigServer serverProxy = MosesConfigServer.Stub.asInterface(wire(server));

        listenerProxy.onMosesConfigChanged(new ParcelableMosesConfig(bundle));
        // A null config must survive the trip as null.
        listenerProxy.onMosesConfigChanged(null);
        serverProxy.commitConfigs(new ParcelableMosesConfig(bundle));

        ParcelableMosesConfig received = heard.get(0);
        assertEquals(1, received.getInt("int", 0));
        assertEquals("s", received.getString("string"));
        assertArrayEquals(new String[]{"a", "b"}, received.getStringArray("strings"));
        assertNull(heard.get(1));
        assertEquals("s", served.get(0).getString("string"));
    }

    /**
     * An in-memory loader: stored is its cache, events lists the callbacks in order, and each load
     * delivers next as a successful result at once.
     */
    static final class MemoLoader extends CacheableConfigLoader<String> {
        final List<String> events = new ArrayList<>();
        String stored;
        String next;

        MemoLoader(CachePolicy cachePolicy) {
            super(null, cachePolicy);
        }

        @Override public void onInitialized() { }
        @Override public void onDestroy() { }
        @Override public String getCacheKey() { return "memo"; }
        @Override public void onClearCache(MosesContext mosesContext) { stored = null; }
        @Override public String onLoadFromCache(MosesContext mosesContext) { return stored; }

        @Override
        public boolean onSaveIntoCache(MosesContext mosesContext, String result) {
            stored = result;
            return true;
        }

        @Override public void onCacheHit(String cached) { events.add("hit " + cached); }
        @Override public void onCacheExpired(String cached) { events.add("expired " + cached); }
        @Override public void onCacheMissing() { events.add("missing"); }

        /**
         * Records whether the cache was stale, where a missing cache counts as stale, then
         * completes the load with next.
         */
        @Override
        public void onStartWithCache(boolean retry, boolean willRetryOnFailure, String cachedResult, boolean cacheExpired) {
            events.add((cacheExpired ? "stale " : "fresh ") + cachedResult);
            dispatchLoadSuccess(next);
        }
    }

    @Test
    public void cachedResultExpiresByServerTime() {
        // The cache age is measured in server time, elapsedRealtime plus this diff, so changing
        // the diff ages the cache without moving the fake clock.
        long diff = 1_000_000_000_000L;
        master.putLong("serverTimeDiff", diff);
        // Cached results stay fresh for 60_000 ms.
        MemoLoader loader = new MemoLoader(new CachePolicy(60_000));
        loader.init(ctx);

        loader.next = "v1";
        // First load: no cache ("missing", "stale null"), and v1 is saved. The second load gives
        // "hit v1" and "fresh v1" and still loads.
        loader.load();
        idle();
        loader.load();
        idle();
        // Server time jumps 61 s, past the 60 s limit, so the third load sees "expired v1" and
        // "stale v1", then saves v2.
        master.putLong("serverTimeDiff", diff + 61_000);
        loader.next = "v2";
        loader.load();
        idle();
        // With the cache emptied by hand, the fourth load again sees "missing" and "stale null".
        loader.stored = null;
        loader.load();
        idle();
        // clearCache goes through onClearCache, leaving stored null even though the fourth load
        // saved v2.
        loader.clearCache$moses_support_release();

        assertEquals(List.of("missing", "stale null", "hit v1", "fresh v1", "expired v1", "stale v1", "missing", "stale null"),
                loader.events);
        assertNull(loader.stored);
    }

    @Test
    public void failedLoadRetriesThenFallsBackToCacheOnlyWhenNoRetryFollows() throws Exception {
        // The child serves unparsable JSON, so loads fail until the file is rewritten.
        try (ConfigTestSupport.StandIn standIn = new ConfigTestSupport.StandIn("{ broken")) {
            master.putString("remoteConfUrl", standIn.url);
            RemoteConfigSource source = new RemoteConfigSource(master);
            // One retry per load, 1000 ms after the failure, going by how these tests advance the
            // clock.
            RetryPolicy retryPolicy = new RetryPolicy(1000, 0, 1000, 1);
            BlackListLoader loader = new BlackListLoader(retryPolicy);
            source.addLoader(loader);
            // Adding the source to the master starts the load.
            master.addSource(source);
            await(() -> retryPolicy.getNextRetry() > 0);
            // A retry follows, so the failure does not fall back to anything yet.
            assertNull(master.getStringArray("blackList"));
            standIn.rewrite(ConfigTestSupport.CONFIG_JSON);
            // The 1000 ms move brings the retry, which now gets valid JSON; the child has then
            // seen two blacklist requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            await(() -> master.getStringArray("blackList") != null && standIn.requests("urlBlackList") == 2);

            // Service gone: the first failure waits for the retry, the last one takes the cache.
            standIn.close();
            // Removing the value from the source lets the wait below detect the reload.
            source.remove("blackList");
            loader.load();
            // The new load again has a retry pending.
            await(() -> retryPolicy.getNextRetry() > 0);
            assertNull(master.getStringArray("blackList"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // The retry fails too and none is left, so the blacklist cached by the earlier success
            // is used: two entries.
            await(() -> master.getStringArray("blackList") != null);
            assertEquals(2, master.getStringArray("blackList").length);

            // No cache and no retry: the load fails for good.
            source.addLoader(new StrategyParamsLoader());
            // A StrategyParamsLoader built without a policy, with no cached params, fails and logs
            // it.
            await(() -> logs.contains("Load strategy params failed"));
            assertNull(master.get("reportThreshold"));
        }
    }

    @Test
    public void loadersFailAtOnceWithoutRemoteUrl() {
        List<RetryPolicy> policies = new ArrayList<>();
        // Each loader gets its own policy, collected so it can be checked afterwards.
        for (AsyncConfigLoader<?> loader : new AsyncConfigLoader<?>[]{
                new StrategyParamsLoader(policy(policies)), new BlackListLoader(policy(policies)),
                new StandardTimeLoader(policy(policies))}) {
            loader.init(ctx);
            // The master has no remoteConfUrl here.
            loader.load();
        }
        idle();

        assertTrue(logs.contains("Load strategy params failed"));
        assertTrue(logs.contains("Load black list failed"));
        assertTrue(logs.contains("Sync server time failed, use system time"));
        // None scheduled a retry: without a URL the loaders fail at once instead of retrying.
        for (RetryPolicy p : policies) {
            assertEquals(0, p.getNextRetry());
        }
    }

    /**
     * Records each policy it makes, so the test can check that none was used.
     */
    private static RetryPolicy policy(List<RetryPolicy> policies) {
        RetryPolicy p = new RetryPolicy(1000, 0, 1000, 3);
        policies.add(p);
        return p;
    }
}
