/*
 * Tests PeriodicStrategy, which reports stored events in batches on a timer. Two strategies are
 * registered: one takes its interval and batch size from config (set to 1000 ms and 2), the other
 * has fixed values of 500 ms and 5, and both are checked through toString. For the "demo"
 * category, default GreenDao storage and a scripted reporter are registered after its strategy,
 * five logs are put while offline, and the clock is advanced to check which batches go out and
 * when. The helpers turn the reporter's recorded batches into lists of each event's "n" value.
 */
package com.valvotro.moses2.support.strategy;

import static com.valvotro.moses2.support.CoreTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.SystemClock;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.alilog.GreenDaoOpenHelper;
import com.valvotro.moses2.alilog.TopicCategoryMapper;
import com.valvotro.moses2.alilog.event.AliLogEvent;
import com.valvotro.moses2.alilog.event.AliLogEventSource;
import com.valvotro.moses2.alilog.gen.DaoMaster;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.storage.QueryCondition;
import com.valvotro.moses2.support.config.MosesConfigMaster;
import com.valvotro.moses2.support.storage.GreenDaoEventStorage;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job c: PeriodicStrategy with the category's default storage and reporter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeriodicStrategyTest {

    /**
     * Maps each batch the scripted reporter received to its list of "n" values, keeping the order
     * of both batches and events.
     */
    static List<List<String>> batches(Scripted reporter) {
        List<List<String>> batches = new ArrayList<>();
        reporter.batches.forEach(batch -> batches.add(names(batch)));
        return batches;
    }

    static List<String> names(List<? extends Event> events) {
        List<String> names = new ArrayList<>();
        for (Event event : events) {
            // Every event here comes from AliLogEventSource; any other event type would throw
            // ClassCastException.
            names.add(((AliLogEvent) event).getContent().get("n"));
        }
        return names;
    }

    @Test
    public void reportsStoredBatchesEveryInterval() throws Exception {
        MosesContext context = start(params().build());
        MosesConfigMaster config = (MosesConfigMaster) context.getConfig();
        config.putLong("reportPeriodicInterval", 1000L);
        config.putInt("reportPeriodicBatchSize", 2);
        AliLogEventSource source = new AliLogEventSource();
        context.addEventSource(source);
        String category = TopicCategoryMapper.mapCategory("demo");
        // Null interval and batch size leave both to config, which the toString check below shows
        // as intervalConfigurable=true with the configured 1000 and 2.
        PeriodicStrategy strategy = new PeriodicStrategy(3, null, null);
        PeriodicStrategy fixed = new PeriodicStrategy(0, 500L, 5);
        context.registerStrategy(category, strategy);
        context.registerStrategy(TopicCategoryMapper.mapCategory("fixed"), fixed);
        // Lets registration finish on the looper before toString is read.
        idle();
        assertTrue(strategy.toString(), strategy.toString().contains("interval=1000, intervalConfigurable=true, batchSize=2"));
        assertTrue(fixed.toString(), fixed.toString().contains("interval=500, intervalConfigurable=false, batchSize=5"));

        // Storage and reporter are registered after the strategy; offline, nothing is reported.
        setConnected(false);
        GreenDaoEventStorage storage = new GreenDaoEventStorage("core-test", 6,
                (c, name, version) -> new DaoMaster(new GreenDaoOpenHelper(c, name, version).getWritableDb()).newSession());
        Scripted reporter = new Scripted();
        context.registerDefaultEventStorage(category, storage);
        context.registerDefaultEventReporter(category, reporter);
        idle();
        for (int i = 1; i <= 5; i++) {
            source.putLog("demo", Collections.singletonMap("n", "e" + i));
            // Separates the events in time, so their stored order is clear.
            advance(10);
        }
        // Five logs go in but three stay, e3 to e5; e1 and e2, the oldest, are gone.
        assertEquals(3, storage.count(category));
        assertEquals(List.of("e3", "e4", "e5"), names(storage.query(category, new QueryCondition(true, 0))));

        setConnected(true);
        // The first report falls due one interval after time 0, when none has completed yet.
        advance(1000 - SystemClock.elapsedRealtime());
        // The batch size of 2 takes the two oldest stored events; succeed is not yet set, so this
        // report fails.
        assertEquals(List.of(List.of("e3", "e4")), batches(reporter));
        // A failed batch stays stored and goes again after the interval; a reported one is deleted.
        reporter.succeed = true;
        // One millisecond short of the next interval, nothing further is reported.
        advance(999);
        assertEquals(1, batches(reporter).size());
        advance(1);
        // The first millisecond reaches the interval and e3, e4 go again and succeed; the next
        // 1000 ms reports the remaining e5 on its own.
        advance(1000);
        assertEquals(List.of(List.of("e3", "e4"), List.of("e3", "e4"), List.of("e5")),
                batches(reporter));
        assertEquals(0, storage.count(category));
    }
}
