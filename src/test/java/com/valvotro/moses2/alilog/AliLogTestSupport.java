package com.valvotro.moses2.alilog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvotro.moses2.alilog2.AliLog2Tracker;
import com.valvotro.moses2.support.Moses2;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import la.kaike.future_school_flutter.moses.MosesInitializer;
import logservice.LogServiceStandIn;

/**
 * Test plumbing: the log service stand-in (on 127.0.0.1:443, reached through the hosts file that
 * the test JVM gets as jdk.net.hosts.file), restarts of the app's singletons, waiting.
 */
public final class AliLogTestSupport {

    /** The key pair the app's code gives (MosesInitializer). */
    public static final String ACCESS_KEY = "YOUR_ACCESS_KEY_ID";
    public static final String ACCESS_SECRET = "YOUR_ACCESS_KEY_SECRET";
    public static final String REGION = "cn-hangzhou.log.aliyuncs.com";

    private static LogServiceStandIn standIn;
    private static File workDir;

    /** Starts the stand-in (waiting while another test JVM holds the port) and trusts its certificate. */
    public static synchronized LogServiceStandIn standIn() throws Exception {
        for (int i = 0; standIn == null; i++) {
            if (workDir == null) {
                workDir = Files.createTempDirectory("logservice").toFile();
            }
            try {
                standIn = LogServiceStandIn.start(ACCESS_KEY, ACCESS_SECRET, 443, new File("stubs/logservice/hosts"), workDir);
            } catch (java.net.BindException e) {
                if (i > 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        System.setProperty("javax.net.ssl.trustStore", LogServiceStandIn.trustStore(workDir).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", LogServiceStandIn.STORE_PASSWORD);
        return standIn;
    }

    /** After a test class: frees the port and drops the loggers the app's starts added. */
    public static synchronized void finish() throws Exception {
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
        Field loggers = com.valvotro.moses2.MosesLogger.class.getDeclaredField("loggers");
        loggers.setAccessible(true);
        ((java.util.Collection<?>) loggers.get(null)).clear();
        com.valvotro.moses2.MosesLogger.Companion.setLevel(com.valvotro.moses2.MosesLogger.LEVEL_INFO);
    }

    /** The logs the stand-in kept since `from` whose contents hold key=value. */
    public static List<LogServiceStandIn.ReceivedLog> logs(int from, String key, String value) throws Exception {
        List<LogServiceStandIn.ReceivedLog> all = new java.util.ArrayList<>(standIn().received());
        return all.subList(from, all.size()).stream()
                .filter(log -> value.equals(log.contents.get(key))).collect(Collectors.toList());
    }

    /** Lets Moses2, the trackers and MosesInitializer start again in this JVM, as on a new app start. */
    public static void resetApp() throws Exception {
        reset(Moses2.class, null, "initialized", false, "initializing", false);
        reset(AliLog2Tracker.class, null, "mosesContext", null, "eventSource", null, "trackingCategories", null, "reporters", null);
        reset(AliLogTracker.class, null, "initialized", false, "mosesContext", null, "trackingTopics", null);
        reset(MosesInitializer.class, MosesInitializer.INSTANCE, "nowEnvType", null, "context", null);
    }

    // Sets each named field to its value; a null value clears a collection field instead.
    private static void reset(Class<?> type, Object target, Object... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field field = type.getDeclaredField((String) namesAndValues[i]);
            field.setAccessible(true);
            Object value = namesAndValues[i + 1];
            if (value == null && field.get(target) instanceof java.util.Collection) {
                ((java.util.Collection<?>) field.get(target)).clear();
            } else if (value == null && field.get(target) instanceof java.util.Map) {
                ((java.util.Map<?, ?>) field.get(target)).clear();
            } else {
                field.set(target, value);
            }
        }
    }

    /** Waits, without moving the fake clock, until Moses-Main has handled everything posted to it so far. */
    public static void drainMosesMain() throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(Moses2.getMosesContext().getMainLooper()).post(done::countDown);
        if (!done.await(60, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new AssertionError("Moses-Main did not drain");
        }
    }

    /**
     * Runs the main looper and the fake clock on in 100 ms steps until the condition holds
     * (Moses-Main and OkHttp run on their own threads; strategies wait on the fake clock).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !Boolean.TRUE.equals(condition.call()); i++) {
            if (i > 1500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private AliLogTestSupport() {
    }
}
