/*
 * Shared pieces for the config tests. StandIn runs remoteconfig.RemoteConfigServer in a child JVM
 * that serves a JSON file; it gives the tests the child's base URL and counts requests from the
 * child's output lines. logger collects log messages, resetMoses2 clears Moses2's init flags, and
 * await polls a condition while idling the main looper.
 */
package com.valvotro.moses2.support.config;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.support.Moses2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The remote config stand-in in its own JVM, Moses2 restarts, waiting. */
final class ConfigTestSupport {

    /**
     * The remote config most tests use. The tests read it back as reportThreshold 30,
     * reportBatchSize 10, reportPeriodicInterval 60000 ms, a periodic batch size of 5, and a
     * blackList of two entries.
     */
    static final String CONFIG_JSON = "{\"strategyParams\": {\"pageRowLimit\": 30, \"batchPageRowLimit\": 10,"
            + " \"intervalTime\": 60, \"batchVideoRowLimit\": 5},"
            + " \"blackList\": [{\"url\": \"http://127.0.0.1/blocked/a\"}, {\"url\": \"http://127.0.0.1/blocked/b\"}]}";

    /** Started as the README says. */
    static final class StandIn implements AutoCloseable {
        final File configFile;
        final Process process;
        final String url;
        final List<String> log = new CopyOnWriteArrayList<>();

        StandIn(String configJson) throws Exception {
            configFile = File.createTempFile("remote-config", ".json");
            Files.writeString(configFile.toPath(), configJson);
            // The child runs with the test class path, taken from Surefire's property when it is
            // set, otherwise from java.class.path.
            String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
                    "remoteconfig.RemoteConfigServer", "0", configFile.getPath()).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // The first output line must carry the base URL after "at". The port is taken from
            // there, not from the arguments.
            Matcher m = Pattern.compile("at (http://127\\.0\\.0\\.1:\\d+/)").matcher(out.readLine());
            if (!m.find()) {
                throw new IllegalStateException("stand-in did not start");
            }
            url = m.group(1);
            // A daemon thread keeps draining the child's output so the child never blocks on a
            // full pipe, copying each line to log and to stdout. As a daemon, it does not keep the
            // JVM alive.
            Thread echo = new Thread(() -> out.lines().forEach(line -> {
                log.add(line);
                System.out.println(line);
            }));
            echo.setDaemon(true);
            echo.start();
        }

        /**
         * Counts the output lines that mention the endpoint. This equals the number of requests
         * only while the child logs each request on exactly one line.
         */
        long requests(String endpoint) {
            return log.stream().filter(line -> line.contains(endpoint)).count();
        }

        /**
         * The rules test expects the child's later requests to serve the new content.
         */
        void rewrite(String configJson) throws Exception {
            Files.writeString(configFile.toPath(), configJson);
        }

        @Override
        public void close() throws InterruptedException {
            // Waits for the child to end before deleting the file it serves.
            process.destroy();
            process.waitFor();
            configFile.delete();
        }
    }

    /**
     * Keeps only the message text and drops level, tag and cause, because the tests look for exact
     * messages.
     */
    static MosesLogger logger(List<String> logs) {
        return new MosesLogger() {
            @Override
            public void log(int level, String tag, String msg, Throwable cause) {
                logs.add(msg);
            }
        };
    }

    /** Lets Moses2.init run again, as on a new start of the app. */
    static void resetMoses2() throws Exception {
        // Clears only the two init flags, not the other static state that
        // CoreTestSupport.resetMoses2 also resets.
        for (String name : new String[]{"initialized", "initializing"}) {
            Field f = Moses2.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
    }

    /** Idles the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Counted in sleeps: Robolectric fakes the clocks of code it loads.
        for (int i = 0; !Boolean.TRUE.equals(condition.call()); i++) {
            // 1000 rounds of 10 ms give about 10 s of sleeping before it gives up.
            if (i > 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * No instances; every member is static.
     */
    private ConfigTestSupport() {
    }
}
