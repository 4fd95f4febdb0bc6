/*
 * Shared helpers for the core tests. resetMoses2 clears the static flags kept by Moses2 and
 * ConnectionDetector, so that start can run Moses2.init again in the same JVM. await, idle and
 * advance drive Robolectric's loopers and fake clock so that work queued on the Moses-Main looper
 * gets done. Ping, Source, Recording and Scripted are the event, source, strategy and reporter
 * that tests send through. Scripted stamps each batch with SystemClock.uptimeMillis, so tests can
 * compare retry times against advance() steps. idle and advance read Moses2.getMosesContext(), so
 * they need a finished start first.
 */
package com.valvotro.moses2.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.event.Category;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.event.EventSource;
import com.valvotro.moses2.event.EventSourceInfo;
import com.valvotro.moses2.strategy.Strategy;
import com.valvotro.moses2.support.reporter.AbstractHttpEventReporter;
import com.valvotro.moses2.support.util.ConnectionDetector;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test plumbing: Moses2 restarts, waiting on Moses-Main, a test event, source and strategy. */
public final class CoreTestSupport {

    /**
     * Events of this class carry the "ping" category, and the test that registers a default
     * reporter under "ping" relies on that.
     */
    @Category("ping")
    public static class Ping extends Event {
        final String name;

        public Ping(String name) { this.name = name; }

        /**
         * copy keeps the name, so a copied event still shows the same text in names().
         */
        @Override public Event copy() { return new Ping(name); }

        @Override public String toString() { return name; }
    }

    public static final class Source extends EventSource {
        @Override public EventSourceInfo getInfo() { return null; }
        @Override public void onAttached(MosesContext mosesContext) { }
        @Override public void onDetached() { }

        /**
         * emit hands the event to notifyEvent, which lets a test push events as if they came from
         * this source.
         */
        public void emit(Event event) { notifyEvent(event); }
    }

    public static final class Recording implements Strategy {
        /**
         * A copy-on-write list lets the test thread read what handle appended on another thread,
         * without locking.
         */
        public final List<Event> events = new CopyOnWriteArrayList<>();
        private String category;

        @Override public String getCategory() { return category; }
        @Override public void setCategory(String category) { this.category = category; }
        @Override public void onAttached(MosesContext mosesContext) { }
        @Override public void onDetached() { }

        @Override public void handle(Event event) { events.add(event); }
    }

    /** Answers each batch as told, keeping the batches and when (on the fake clock) they came. */
    public static final class Scripted extends AbstractHttpEventReporter {
        /**
         * Every batch passed to doReport, in arrival order. It is paired by index with times.
         */
        public final List<List<? extends Event>> batches = new CopyOnWriteArrayList<>();
        public final List<Long> times = new CopyOnWriteArrayList<>();
        /**
         * Counts onDetached calls, so a test can see when a strategy has let this reporter go.
         */
        public final AtomicInteger detached = new AtomicInteger();
        public volatile boolean succeed;
        /** While set, a batch stays in flight, the reporter busy, until release(). */
        public volatile boolean hold;
        /**
         * The listener of the batch kept in flight by hold. release() answers it.
         */
        private volatile ResultListener held;

        @Override
        public void doReport(List<? extends Event> events, ResultListener listener) {
            // The batch and its time are recorded before hold is checked, so held batches also
            // count in batches and times.
            batches.add(events);
            times.add(SystemClock.uptimeMillis());
            if (hold) {
                held = listener;
                return;
            }
            // finishReport runs before the listener hears the outcome, so the reporter has left
            // its busy state by the time the listener reacts. With hold set it is skipped, and
            // that is what keeps the reporter busy.
            finishReport();
            // succeed defaults to false, so a Scripted left unset fails every batch.
            if (succeed) {
                listener.onReportSuccess((List<Event>) events);
            } else {
                listener.onReportFailure((List<Event>) events);
            }
        }

        @Override public void onDetached() { super.onDetached(); detached.incrementAndGet(); }

        /**
         * Must follow a held doReport, because held is only set there. It answers success for the
         * last recorded batch, which is the held one as long as no later batch reached doReport.
         */
        public void release() {
            hold = false;
            finishReport();
            held.onReportSuccess((List<Event>) batches.get(batches.size() - 1));
        }
    }

    /**
     * Turns events into their toString texts, which for Ping is the name, so assertions can
     * compare plain string lists.
     */
    public static List<String> names(List<? extends Event> events) {
        List<String> names = new ArrayList<>();
        events.forEach(event -> names.add(event.toString()));
        return names;
    }

    /**
     * Base start parameters with debug on and warnings-only logging. Callers may add to the
     * builder before build().
     */
    public static StartParams.Builder params() {
        return new StartParams.Builder().productName("demo").appName("demo-app").debug(true)
                .logLevel(MosesLogger.LEVEL_WARN).reportUrl("http://127.0.0.1:1/").deviceId("device-1");
    }

    /** Lets Moses2.init run again in this JVM, as on a new start of the app. */
    public static void resetMoses2() throws Exception {
        // Both init flags are static booleans, so they are written with a null target. Clearing
        // them is what lets init run again.
        for (String name : new String[]{"initialized", "initializing"}) {
            Field field = Moses2.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // This flag is an AtomicBoolean held in a static field, so it is reset through that object
        // rather than replaced.
        Field registered = Moses2.class.getDeclaredField("internalEventSourceRegistered");
        registered.setAccessible(true);
        ((AtomicBoolean) registered.get(null)).set(false);
        // ConnectionDetector's static flag is cleared as well, so a restart sets
        // ConnectionDetector up again.
        Field watching = ConnectionDetector.class.getDeclaredField("initialized");
        watching.setAccessible(true);
        watching.setBoolean(null, false);
    }

    public static MosesContext start(StartParams params) throws Exception {
        resetMoses2();
        // With a null master name and a null whitelist, the process becomes the master, as
        // initInMasterProcess shows.
        Moses2.init(RuntimeEnvironment.getApplication(), params, null, null, null);
        // init completes on another thread, so the context is read only after isInitialized turns
        // true.
        await(Moses2::isInitialized);
        return Moses2.getMosesContext();
    }

    /** Switches the network and broadcasts the change, as Android would. */
    public static void setConnected(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi NetworkInfo, or null for no network, becomes the active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast reaches registered receivers. idle then runs them, along with whatever
        // they post to the Moses looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Boolean.TRUE.equals treats a null answer as false. Each failed check idles the main
        // looper and sleeps 10 ms of real time so the Moses-Main thread can progress. The 502nd
        // failed check (i = 501) throws, after 501 sleeps, which is about 5 s.
        for (int i = 0; !Boolean.TRUE.equals(condition.call()); i++) {
            if (i > 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Moses2.getMosesContext().getMainLooper()).idle();
        shadowOf(Moses2.getMosesContext().getMainLooper()).idle();
    }

    public static void advance(long millis) {
        // idleFor moves Robolectric's fake clock forward and runs the main-looper tasks that come
        // due; idle then lets the Moses looper handle them. Example: a retry due 100 ms after a
        // failure runs on advance(100) but not on advance(99).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }
}
