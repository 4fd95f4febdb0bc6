/*
 * Tests MosesLogger's shared static setup: a start at debug level with two loggers, how
 * LogcatLogger turns each level into a logcat priority, and how the companion's level and enabled
 * filters run before a message fans out to every registered logger. Because level, enabled and the
 * logger set are static, restore() runs after each test to remove the three loggers and put back
 * info level and enabled, so no test's filters or sinks leak into the next.
 */
package com.valvotro.moses2;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.Log;

import com.valvotro.moses2.support.CoreTestSupport;
import com.valvotro.moses2.support.LogcatLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Job h: level and enabled filtering, fan-out to every logger, LogcatLogger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MosesLoggerTest {
    /**
     * Records each call as one string, "level tag msg" plus the cause's message when there is one,
     * so tests can compare whole lines; the copy-on-write list can be read by the test while other
     * threads add to it.
     */
    static final class Sink extends MosesLogger {
        final List<String> lines = new CopyOnWriteArrayList<>();

        @Override
        public void log(int level, String tag, String msg, Throwable cause) {
            // For example, level 4, tag "moses", message "warn 1" and no cause give "4 moses warn
            // 1".
            lines.add(level + " " + tag + " " + msg + (cause == null ? "" : " " + cause.getMessage()));
        }
    }

    private final Sink sink = new Sink();
    private final Sink other = new Sink();
    private final LogcatLogger logcat = new LogcatLogger();

    @After
    public void restore() {
        // Removes all three loggers from the static registry, including those a given test never
        // added, so no sink keeps receiving another test's logs.
        List.of(sink, other, logcat).forEach(MosesLogger.Companion::remove);
        MosesLogger.Companion.setLevel(MosesLogger.LEVEL_INFO);
        MosesLogger.Companion.setEnabled(true);
    }

    @Test
    public void startWiresLoggersToLogcat() throws Exception {
        // The start is given debug level and both sink and logcat, so the first thing sink sees is
        // the start banner at level 2 under the default tag "moses".
        CoreTestSupport.start(CoreTestSupport.params().logLevel(MosesLogger.LEVEL_DEBUG).loggers(sink, logcat).build());
        String line = ">>>>>>>>>>> Initializing Moses in process: com.kaike.la.futureschool, master: true";
        assertEquals("2 moses " + line, sink.lines.get(0));

        // Each level goes to logcat at its own priority; only error carries the cause.
        ShadowLog.clear();
        // Covers all six levels from trace to assert, each with the same cause, so the list below
        // pairs levels 1 to 6 with their priorities.
        for (int level = MosesLogger.LEVEL_TRACE; level <= MosesLogger.LEVEL_ASSERT; level++) {
            logcat.log(level, "t", "m" + level, new IllegalStateException("cause"));
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("t")) {
            // A missing throwable renders as just "priority message", so the last entry shows that
            // the assert level reaches logcat without its cause.
            logged.add(item.type + " " + item.msg + (item.throwable == null ? "" : " " + item.throwable.getMessage()));
        }
        assertEquals(List.of(Log.VERBOSE + " m1", Log.DEBUG + " m2", Log.INFO + " m3", Log.WARN + " m4",
                Log.ERROR + " m5 cause", Log.ERROR + " m6"), logged);
    }

    @Test
    public void filtersByLevelAndEnabledThenFansOut() {
        MosesLogger.Companion.add(sink);
        MosesLogger.Companion.add(other);
        // Counts how many lazy message suppliers actually ran; a message dropped by the filters
        // must never have its supplier called.
        AtomicInteger built = new AtomicInteger();
        // At warn level, info is dropped before its supplier runs, while warn passes and its
        // supplier runs once, producing "warn 1".
        MosesLogger.Companion.setLevel(MosesLogger.LEVEL_WARN);

        MosesLogger.Companion.info(() -> "info " + built.incrementAndGet());
        MosesLogger.Companion.warn(() -> "warn " + built.incrementAndGet());
        // A direct log call keeps its own tag, unlike the companion helpers, which use "moses".
        MosesLogger.Companion.log(MosesLogger.LEVEL_ERROR, "tag", "error", null);
        assertEquals(List.of("4 moses warn 1", "5 tag error"), sink.lines);
        assertEquals(sink.lines, other.lines);

        // Disabled drops every level; a level above assert silences everything too.
        MosesLogger.Companion.setEnabled(false);
        MosesLogger.Companion.assertMessage("dropped");
        MosesLogger.Companion.setEnabled(true);
        // A level above assert drops every message, and the supplier is not called, so built stays
        // at 1.
        MosesLogger.Companion.setLevel(MosesLogger.LEVEL_ASSERT + 1);
        MosesLogger.Companion.assertLazy(() -> "dropped " + built.incrementAndGet());
        assertEquals(2, sink.lines.size());
        assertEquals(1, built.get());
    }
}
