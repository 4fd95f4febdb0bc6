/*
 * Checks Moses2 as an app would use it. init sets up only in an allowed process, calls back on the
 * calling thread and then on Moses-Main, and ignores repeat calls. send retries a failed or
 * refused batch on the RetryPolicy schedule, then drops it. flush reaches global listeners.
 * setUserId writes both the environment and the config unless a user identity provider is set.
 * Each test begins with start or resetMoses2, because Moses2 keeps its state in statics.
 */
package com.valvotro.moses2.support;

import static com.valvotro.moses2.support.CoreTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.support.config.MosesConfigMaster;
import com.valvotro.moses2.support.strategy.DefaultFallbackStrategy;
import com.valvotro.moses2.support.util.RetryPolicy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs a, d and e: Moses2.init, Moses2.send with retries, flush and setUserId. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Moses2Test {

    /**
     * Records each callback together with the name of the thread it ran on, and keeps the context
     * it was handed.
     */
    static final class Recorder implements MosesCallback {
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile MosesContext context;

        @Override public void onMosesContextCreated(MosesContext mosesContext, boolean master) {
            context = mosesContext;
            calls.add("created master=" + master + " on " + Thread.currentThread().getName());
        }

        @Override public void onMosesInitialized(MosesContext mosesContext, boolean master) {
            calls.add("initialized master=" + master + " on " + Thread.currentThread().getName());
        }
    }

    @Test
    public void initInMasterProcess() throws Exception {
        CoreTestSupport.resetMoses2();
        Application app = RuntimeEnvironment.getApplication();
        // This process (named after the package) is a child of another master and not whitelisted.
        Recorder skipped = new Recorder();
        Moses2.init(app, params().build(), "com.example.master", new String[]{"com.example.other"}, skipped);
        // Such a call sets nothing up and makes no callbacks.
        assertFalse(Moses2.isInitialized());
        assertTrue(skipped.calls.isEmpty());

        Recorder recorder = new Recorder();
        Moses2.init(app, params().build(), null, null, recorder);
        // The created callback has already run on the calling thread when init returns. The
        // initialized callback follows later on Moses-Main, hence the await.
        assertEquals("created master=true on " + Thread.currentThread().getName(), recorder.calls.get(0));
        await(() -> recorder.calls.size() == 2);
        assertEquals("initialized master=true on Moses-Main", recorder.calls.get(1));
        assertTrue(Moses2.isInitialized());
        assertTrue(Moses2.isMaster());

        MosesContext context = Moses2.getMosesContext();
        assertSame(recorder.context, context);
        assertEquals("Moses-Main", context.getMainLooper().getThread().getName());
        // A master process gets the master config and the default fallback strategy.
        assertTrue(context.getConfig() instanceof MosesConfigMaster);
        assertTrue(context.getFallbackStrategy() instanceof DefaultFallbackStrategy);
        assertEquals("demo", context.getConfig().getString("productName", ""));
        assertEquals("demo-app", context.getEnvironment().getAppName());
        assertEquals("device-1", context.getEnvironment().getDeviceId());

        Recorder again = new Recorder();
        // A second init after success is ignored: there are no callbacks, and the context stays
        // the same.
        Moses2.init(app, params().build(), null, null, again);
        idle();
        assertTrue(again.calls.isEmpty());
        assertSame(context, Moses2.getMosesContext());
    }

    @Test
    public void sendRetriesPerPolicyThenDrops() throws Exception {
        start(params().build());
        Scripted reporter = new Scripted();
        // Waits 100 ms after the first failure, 100 + 200 after the second; two retries in all.
        Moses2.send(new CoreTestSupport.Ping("once"), reporter, new RetryPolicy(100, 200, 1000, 2));
        await(() -> reporter.times.size() == 1);
        // The first attempt fails at once because succeed is false. idle lets that failure be
        // handled before the clock moves.
        idle();
        long first = reporter.times.get(0);
        // A default reporter registered meanwhile does not concern the pending event.
        Moses2.getMosesContext().registerDefaultEventReporter("ping", new Scripted());

        // Retry times on the fake clock: 99 ms is one short of the first delay, and the next 1 ms
        // brings it at first+100. A further 299 + 1 ms brings the second retry at first + 100 +
        // 300 = first+400.
        advance(99);
        assertEquals(1, reporter.times.size());
        advance(1);
        assertEquals(Long.valueOf(first + 100), reporter.times.get(1));
        advance(299);
        assertEquals(2, reporter.times.size());
        advance(1);
        assertEquals(Long.valueOf(first + 400), reporter.times.get(2));

        // Retries are used up: the event is dropped and its strategy lets the reporter go.
        advance(5000);
        // Nothing runs in the 5 s after the last failure: three attempts in all, and the reporter
        // is detached exactly once.
        assertEquals(3, reporter.times.size());
        assertEquals(1, reporter.detached.get());
    }

    @Test
    public void sendToABusyReporterRetriesPerPolicy() throws Exception {
        start(params().build());
        Scripted reporter = new Scripted();
        reporter.succeed = true;
        // hold keeps "first" in flight, so the reporter stays busy when "second" arrives.
        reporter.hold = true;
        Moses2.send(new CoreTestSupport.Ping("first"), reporter);
        await(() -> reporter.batches.size() == 1);
        // "first" is still uploading when "second" comes: the reporter refuses it, and the policy retries.
        RetryPolicy policy = new RetryPolicy(100, 0, 100, 3);
        Moses2.send(new CoreTestSupport.Ping("second"), reporter, policy);
        // getNextRetry turns positive once the refusal has scheduled a retry.
        await(() -> policy.getNextRetry() > 0);
        // Releasing answers "first" with success and frees the reporter before the retry falls due
        // 100 ms later.
        reporter.release();
        advance(100);
        await(() -> reporter.batches.size() == 2);
        // The retried batch holds only "second"; "first" is not sent again.
        assertEquals(List.of("second"), names(reporter.batches.get(1)));
    }

    @Test
    public void flushAndUserId() throws Exception {
        MosesContext context = start(params().build());
        AtomicInteger flushes = new AtomicInteger();
        // The listener counts its calls, so one flush shows as a count of one.
        context.addGlobalListener(flushes::incrementAndGet);
        Moses2.flush();
        await(() -> flushes.get() == 1);

        // Before setUserId, the environment gives an empty string rather than null.
        assertEquals("", context.getEnvironment().getUserId());
        Moses2.setUserId("user-42");
        await(() -> "user-42".equals(context.getEnvironment().getUserId()));
        // setUserId also stores the id in the config under "userId".
        assertEquals("user-42", context.getConfig().getString("userId"));

        // With a provider the id comes from it, and setUserId leaves the config alone.
        AtomicBoolean known = new AtomicBoolean(true);
        MosesContext withProvider = start(params().userIdentityProvider(() -> known.get() ? "from-provider" : null).build());
        Moses2.setUserId("ignored");
        // The environment asks the provider on each read: setting known to false turns the id into
        // "" with no other call.
        assertEquals("from-provider", withProvider.getEnvironment().getUserId());
        known.set(false);
        assertEquals("", withProvider.getEnvironment().getUserId());
        // The "ignored" id never reached this config.
        assertNull(withProvider.getConfig().getString("userId"));
    }
}
