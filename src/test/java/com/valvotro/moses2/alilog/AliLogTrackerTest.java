/*
 * Tests the first tracker and its reporters against the local LogServiceStandIn: topic tracking
 * with tags and strategies, the 4096-log batch limit and the body size limit, and a request
 * refused because its signature does not match. setUp gets the shared server and resets the app's
 * singletons, so each test can start Moses2 and the trackers again; finish() after the class stops
 * the server and clears the loggers. Reporter results arrive through one listener, which appends
 * copies of each batch to succeeded or failed in the order the reports finish.
 */
package com.valvotro.moses2.alilog;

import static com.valvotro.moses2.alilog.AliLogTestSupport.ACCESS_KEY;
import static com.valvotro.moses2.alilog.AliLogTestSupport.ACCESS_SECRET;
import static com.valvotro.moses2.alilog.AliLogTestSupport.REGION;
import static com.valvotro.moses2.alilog.AliLogTestSupport.await;
import static com.valvotro.moses2.alilog.AliLogTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.alilog.event.AliLogEvent;
import com.valvotro.moses2.alilog.reporter.AliLogReporter;
import com.valvotro.moses2.alilog2.event.AliLog2Event;
import com.valvotro.moses2.alilog2.reporter.AliLog2Reporter;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.reporter.EventReporter;
import com.valvotro.moses2.support.Moses2;
import com.valvotro.moses2.support.StartParams;
import com.valvotro.moses2.support.reporter.AbstractHttpEventReporter;
import com.valvotro.moses2.support.strategy.PeriodicStrategy;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import logservice.LogServiceStandIn;
import okhttp3.OkHttpClient;

/** AliLogTracker (job e), the reporters' limits (job f) and a request the service refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AliLogTrackerTest {

    /**
     * The server's received() and answers() lists keep growing across tests, so each test first
     * notes their size and reads only from that index on.
     */
    private LogServiceStandIn standIn;
    /**
     * Each entry is a copy taken when the callback runs, so later changes to the reporter's list
     * cannot alter what the test checks; the lists are thread-safe because the refused test waits
     * for callbacks that arrive from another thread.
     */
    private final List<List<Event>> succeeded = new CopyOnWriteArrayList<>();
    private final List<List<Event>> failed = new CopyOnWriteArrayList<>();
    private final EventReporter.ResultListener listener = new EventReporter.ResultListener() {
        @Override
        public void onReportSuccess(List<? extends Event> events) {
            succeeded.add(new ArrayList<>(events));
        }

        @Override
        public void onReportFailure(List<? extends Event> events) {
            failed.add(new ArrayList<>(events));
        }
    };

    @AfterClass
    public static void finish() throws Exception {
        AliLogTestSupport.finish();
    }

    @Before
    public void setUp() throws Exception {
        standIn = AliLogTestSupport.standIn();
        AliLogTestSupport.resetApp();
    }

    /**
     * Builds a map from alternating keys and values; for example, content("action", "lost") gives
     * {action=lost}.
     */
    private static Map<String, String> content(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void trackedTopicsArePostedWithTheirTagsAndUntrackedOnesAreNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Moses2 starts asynchronously, so the test waits for isInitialized before reading the
        // context.
        Moses2.init(app, new StartParams.Builder().appName("demo").build());
        await(Moses2::isInitialized);
        MosesContext context = Moses2.getMosesContext();
        AliLogTracker.init(context, ACCESS_KEY, ACCESS_SECRET, false);
        // "course" gets a tag function and a strategy, while "other" gets neither.
        AliLogTracker.trackTopic("course", REGION, "app-log", "tracker",
                topic -> Collections.singletonMap("tagged-for", topic), new PeriodicStrategy());
        AliLogTracker.trackTopic("other", REGION, "app-log", "tracker");
        AliLogTracker tracker = AliLogTracker.getTracker();
        // Only logs received after this point belong to this test.
        int from = standIn.received().size();

        // A null value goes as "", so it holds up none of the topic's later logs.
        tracker.logBuilder().topic("course").content("lesson", "6").content("note", null).commit();
        tracker.logBuilder().topic("course").content("lesson", "7").content("action", "start").commit();
        tracker.putLog("course", content("lesson", "7", "action", "end"));
        tracker.putLog("other", content("action", "lost"));

        // The lesson-6 log, whose note was null, must still arrive alongside both lesson-7 logs,
        // which shows that the null did not block the topic.
        await(() -> logs(from, "lesson", "7").size() == 2 && logs(from, "lesson", "6").size() == 1);
        LogServiceStandIn.ReceivedLog log = logs(from, "action", "start").get(0);
        assertEquals("course", log.topic);
        // The store is the fourth argument given to trackTopic.
        assertEquals("tracker", log.store);
        assertEquals(Collections.singletonMap("tagged-for", "course"), log.tags);
        assertEquals(1, logs(from, "action", "end").size());
        assertEquals("", logs(from, "lesson", "6").get(0).contents.get("note"));

        // "other" had no strategy from either source, so it was not tracked; a later call can track it.
        AliLogTracker.trackTopic("other", REGION, "app-log", "tracker", null, new PeriodicStrategy());
        // Once "other" is tracked, "found" arrives, but "lost", which was put before tracking,
        // never does.
        tracker.putLog("other", content("action", "found"));
        await(() -> logs(from, "action", "found").size() == 1);
        assertTrue(logs(from, "action", "lost").isEmpty());
        // Each tracked topic has its own database.
        assertEquals(2, Arrays.stream(app.databaseList()).filter(name -> name.matches("alilog_[0-9A-F]{5}_.*")
                && !name.endsWith("-journal")).count());
    }

    @Test
    public void batchesOver4096ThrowAndBodiesOver50MbAreDroppedAsSuccess() {
        // A batch of 4096 such contents holds 4096 × 12,900 = 52,838,400 characters, more than 50
        // × 1,048,576 = 52,428,800, so even the largest batch the count check allows is over the
        // size limit.
        char[] chars = new char[12_900];
        Arrays.fill(chars, 'x');
        String big = new String(chars);
        List<Event> aliLogs = new ArrayList<>();
        List<Event> aliLog2s = new ArrayList<>();
        // The 4097 events are one more than the 4096 limit the reporters allow.
        for (int i = 0; i < 4097; i++) {
            aliLogs.add(new AliLogEvent(null, "course", Collections.singletonMap("big", big), 0L));
            AliLog2Event event = new AliLog2Event();
            event.content = big;
            aliLog2s.add(event);
        }
        AbstractHttpEventReporter[] reporters = {
                new AliLogReporter(REGION, "app-log", "limits", ACCESS_KEY, ACCESS_SECRET, null),
                new AliLog2Reporter(REGION, "app-log", "limits", ACCESS_KEY, ACCESS_SECRET, null)};
        List<List<Event>> batches = Arrays.asList(aliLogs, aliLog2s);
        // Used at the end to show that neither the refused batch nor the oversized batch sent a
        // request to the server.
        int answers = standIn.answers().size();

        for (int i = 0; i < reporters.length; i++) {
            AbstractHttpEventReporter reporter = reporters[i];
            List<Event> batch = batches.get(i);
            RuntimeException tooMany = assertThrows(RuntimeException.class, () -> reporter.doReport(batch, listener));
            assertTrue(tooMany.getMessage().endsWith("current: 4097, max logs supported: 4096"));
            // Through report(), the refused batch is a failure and the reporter is free again.
            reporter.onConnectivityChanged(true);
            reporter.report(batch, listener);
            // Each loop pass adds exactly one failure and one success, so index i belongs to
            // reporter i.
            assertEquals(batch, failed.get(i));
            assertFalse(reporter.isReporting());

            // A batch of 4096 passes the count check but is over the size limit; it is reported as
            // a success with all 4096 events, and no request reaches the server.
            reporter.doReport(batch.subList(0, 4096), listener);
            assertEquals(4096, succeeded.get(i).size());
        }
        assertEquals(answers, standIn.answers().size());
    }

    @Test
    public void aRequestSignedWithAnotherSecretIsRefused() throws Exception {
        // Signed with another secret, the service refuses the log: a failure, so the batch is kept.
        AliLog2Event event = new AliLog2Event();
        event.content = "refused";
        AbstractHttpEventReporter[] reporters = {
                new AliLogReporter(REGION, "app-log", "refused", ACCESS_KEY, "not-the-secret", null),
                new AliLog2Reporter(REGION, "app-log", "refused", ACCESS_KEY, "not-the-secret", null)};
        List<List<Event>> batches = Arrays.asList(
                Collections.singletonList(new AliLogEvent(null, "course", Collections.singletonMap("content", "refused"), 0L)),
                Collections.singletonList(event));
        for (int i = 0; i < reporters.length; i++) {
            // The index of this request's answer, which is read once the failure has arrived.
            int answers = standIn.answers().size();
            reporters[i].doReport(batches.get(i), listener);
            // Copied into a final local so the lambda can capture it.
            int done = i + 1;
            await(() -> failed.size() == done);
            assertEquals("401 SignatureNotMatch", standIn.answers().get(answers).toString());
            assertEquals(batches.get(i), failed.get(i));
            // The error body is closed, so its connection goes back to the pool.
            Field client = reporters[i].getClass().getDeclaredField("okHttpClient");
            client.setAccessible(true);
            assertEquals(1, ((OkHttpClient) client.get(reporters[i])).connectionPool().idleConnectionCount());
        }
        assertTrue(succeeded.isEmpty());
        // Reading from index 0 checks the server's whole history: a log carrying "refused" content
        // was never accepted.
        assertTrue(logs(0, "content", "refused").isEmpty());
    }
}
