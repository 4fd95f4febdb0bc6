/*
 * Tests the core event path: a source emits into the context's collector, interceptors may drop or
 * pass each event, and every surviving event reaches the strategies registered for its category,
 * or the fallback when none match. Two further tests cover ThrottleInterceptor's count per period
 * and a child context that sends events marked for the main process to the master over the bridge.
 * Each test starts a context through CoreTestSupport and calls idle() after emitting, so queued
 * work runs before the assertions.
 */
package com.valvotro.moses2.event;

import static com.valvotro.moses2.support.CoreTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Looper;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.support.CoreTestSupport.Ping;
import com.valvotro.moses2.support.CoreTestSupport.Recording;
import com.valvotro.moses2.support.CoreTestSupport.Source;
import com.valvotro.moses2.support.MosesContextImpl;
import com.valvotro.moses2.support.config.MosesConfigMaster;
import com.valvotro.moses2.support.interceptor.ThrottleInterceptor;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs b and g: source → collector → interceptors → strategies, and the bridge to the master. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventPipelineTest {

    /**
     * The three Ping subclasses differ only in their annotations: Solo has its own category, while
     * InMain and Local share "shared", and only InMain is marked for the main process.
     */
    @Category("solo")
    static final class Solo extends Ping { Solo(String name) { super(name); } }

    @Category("shared")
    @Feature(Event.FEATURE_HANDLED_IN_MAIN_PROCESS)
    static final class InMain extends Ping { InMain(String name) { super(name); } }

    @Category("shared")
    static final class Local extends Ping { Local(String name) { super(name); } }

    /**
     * Records discard and resume callbacks, so the test can check the counts the throttle passes
     * to them.
     */
    static final class Throttle extends ThrottleInterceptor {
        final List<String> notes = new ArrayList<>();

        Throttle(int periodSecond, int count) { super(periodSecond, count); }

        @Override protected void onDiscard(Event event, int count) { notes.add("discard " + event + " #" + count); }
        @Override protected void onResume(int count) { notes.add("resume after " + count); }
    }

    @Test
    public void eventsReachTheirStrategies() throws Exception {
        MosesContext context = start(params().build());
        Recording fallback = new Recording(), first = new Recording(), second = new Recording(), solo = new Recording();
        context.setFallbackStrategy(fallback);
        context.registerStrategy("ping", first);
        context.registerStrategy("ping", second);
        context.registerStrategy("solo", solo);
        // Returning null instead of proceeding drops the event, so "drop" reaches no strategy.
        context.addInterceptor((event, chain) -> "drop".equals(event.toString()) ? null : chain.proceed(event));
        Source source = new Source();
        context.addEventSource(source);

        Ping ping = new Ping("p1");
        Solo alone = new Solo("s1");
        source.emit(ping);
        source.emit(new Ping("drop"));
        source.emit(alone);
        // An anonymous subclass has no category annotation of its own, and the assertions show
        // that it goes to the fallback strategy.
        source.emit(new Ping("no category") { });
        idle();

        // Two strategies of one category each get a copy; a single one gets the event itself.
        assertEquals(List.of("p1"), names(first.events));
        assertEquals(List.of("p1"), names(second.events));
        // Each of the two strategies gets its own copy of the event.
        assertNotSame(ping, first.events.get(0));
        assertNotSame(first.events.get(0), second.events.get(0));
        assertSame(alone, solo.events.get(0));
        assertEquals(List.of("no category"), names(fallback.events));

        IllegalArgumentException duplicate = assertThrows(IllegalArgumentException.class,
                () -> context.registerStrategy("ping", first));
        assertEquals("Duplicate strategy is added to category ping", duplicate.getMessage());
        // A strategy already in use cannot be added to another category or become the fallback.
        assertThrows(IllegalArgumentException.class, () -> context.registerStrategy("other", fallback));
        assertThrows(IllegalArgumentException.class, () -> context.setFallbackStrategy(solo));
    }

    @Test
    public void throttleKeepsCountPerPeriod() throws Exception {
        MosesContext context = start(params().build());
        Recording strategy = new Recording();
        context.registerStrategy("ping", strategy);
        // At most 3 events pass per 1-second window.
        Throttle throttle = new Throttle(1, 3);
        context.addInterceptor(throttle);
        Source source = new Source();
        context.addEventSource(source);

        for (int i = 1; i <= 5; i++) {
            source.emit(new Ping("e" + i));
        }
        idle();
        assertEquals(List.of("e1", "e2", "e3"), names(strategy.events));
        // e4 and e5 exceed the count of 3 and are discarded, with counts 1 and 2.
        assertEquals(List.of("discard e4 #1", "discard e5 #2"), throttle.notes);

        // Events older than periodSecond leave the window.
        advance(2000);
        // After 2000 ms, the window has emptied, so e6 passes, and onResume reports the 2 events
        // discarded before it.
        source.emit(new Ping("e6"));
        idle();
        assertEquals(List.of("e1", "e2", "e3", "e6"), names(strategy.events));
        assertEquals("resume after 2", throttle.notes.get(2));
    }

    @Test
    public void bridgeCarriesMainProcessEventsToMaster() throws Exception {
        MosesContext master = start(params().build());
        Recording inMaster = new Recording();
        master.registerStrategy("shared", inMaster);
        // A second context on the same looper acts as the child, and its events marked for the
        // main process should go to the first context.
        MosesContext child = new MosesContextImpl(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                new MosesConfigMaster(), null, null, false);
        Recording inChild = new Recording();
        child.registerStrategy("shared", inChild);
        Source source = new Source();
        child.addEventSource(source);

        source.emit(new InMain("to master"));
        source.emit(new Local("stays"));
        idle();

        // The main-process event goes only to the master's strategy, while the local one stays in
        // the child.
        assertEquals(List.of("to master"), names(inMaster.events));
        assertEquals(List.of("stays"), names(inChild.events));

        // After shutdown the child's collector passes nothing on, here or over the bridge.
        Field collector = MosesContextImpl.class.getDeclaredField("eventCollector");
        collector.setAccessible(true);
        ((EventCollector) collector.get(child)).shutdown();
        source.emit(new InMain("late to master"));
        source.emit(new Local("late"));
        idle();
        assertEquals(List.of("to master"), names(inMaster.events));
        assertEquals(List.of("stays"), names(inChild.events));
    }
}
