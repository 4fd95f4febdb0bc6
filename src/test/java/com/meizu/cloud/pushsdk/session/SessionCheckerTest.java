/*
 * Tests SessionChecker's use of threads: handleSession hands its work to the shared
 * TaskDispatcher, the constructor sets the dispatcher's thread count, and enabled checking runs
 * idle expiry through a static scheduler. Before and after each test, that scheduler is shut down
 * and its field cleared by reflection, so schedules from one test cannot act in the next. Waits
 * poll a condition every 5 ms for up to 5 s instead of sleeping for a fixed time.
 */
package com.meizu.cloud.pushsdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meizu.cloud.pushsdk.core.executor.pool.TaskDispatcher;
import com.meizu.cloud.pushsdk.core.message.Message;
import com.meizu.cloud.pushsdk.core.session.BaseSessionManager.Session;
import com.meizu.cloud.pushsdk.core.session.BaseSessionManager.SessionConfig;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SessionCheckerTest {

    /** The scheduler is once per process; each test starts as a fresh process would. */
    @Before
    @After
    public void dropScheduler() throws Exception {
        Field field = SessionChecker.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        ScheduledExecutorService scheduler = (ScheduledExecutorService) field.get(null);
        if (scheduler != null) {
            // shutdownNow cancels pending expiry checks, so a checker from an earlier test cannot
            // deactivate sessions in the next one.
            scheduler.shutdownNow();
        }
        field.set(null, null);
    }

    private static SessionChecker checker(int threads, boolean checkEnabled) {
        // Checks every 10 ms, sessions expire after 100 ms idle.
        return new SessionChecker(new SessionConfig(threads, checkEnabled, 10, 100, TimeUnit.MILLISECONDS));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each sleep, so a condition that never holds fails
            // after about 5 s instead of hanging.
            assertTrue("condition not met in 5 s", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    @Test
    public void handleSessionReturnsAtOnceAndRunsOnTheDispatcher() throws Exception {
        SessionChecker checker = checker(1, false);
        Session session = checker.getSession();
        CountDownLatch release = new CountDownLatch(1);
        // Blocking the only dispatcher thread shows that handleSession does not process the
        // message on the calling thread: until release, the session stays inactive with a count of
        // 0.
        TaskDispatcher.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        }); // occupies the dispatcher's only thread
        Message message = new Message("hello");
        try {
            checker.handleSession(message, false);
            assertFalse(session.isActive());
            assertEquals(0, session.getMessageCount());
        } finally {
            release.countDown();
        }
        await(() -> session.getMessageCount() == 1);
        assertTrue(session.isActive());
        assertSame(message, session.getLastMessage());
    }

    private static boolean twoTasksRunAtOnce() throws InterruptedException {
        // Both tasks pass the barrier only if two threads run them at once. With one thread, the
        // first task times out after 500 ms and breaks the barrier for the second, so met never
        // reaches zero.
        CyclicBarrier barrier = new CyclicBarrier(2);
        CountDownLatch met = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            TaskDispatcher.execute(() -> {
                try {
                    barrier.await(500, TimeUnit.MILLISECONDS);
                    met.countDown();
                } catch (Exception ignored) {
                }
            });
        }
        return met.await(2, TimeUnit.SECONDS);
    }

    @Test
    public void constructorSetsTheDispatcherThreadCount() throws Exception {
        checker(2, false);
        assertTrue(twoTasksRunAtOnce());
        // A later constructor call with 1 thread resets the same dispatcher, so the count follows
        // the most recently built checker.
        checker(1, false);
        assertFalse(twoTasksRunAtOnce());
    }

    @Test
    public void disabledCheckingSchedulesNothingAndLeavesTheSchedulerFree() throws Exception {
        SessionChecker disabled = checker(1, false);
        Session idle = disabled.getSession();
        disabled.handleSession(new Message("m"), false);
        await(idle::isActive);
        // 300 ms is three times the 100 ms idle timeout, so an expiry would have had time to
        // happen if anything were scheduled.
        Thread.sleep(300);
        assertTrue(idle.isActive());

        SessionChecker enabled = checker(1, true);
        enabled.handleSession(new Message("m"), false);
        await(enabled.getSession()::isActive);
        await(() -> !enabled.getSession().isActive());
        assertTrue(idle.isActive());
    }

    @Test
    public void onlyTheFirstEnabledCheckerIsScheduled() throws Exception {
        SessionChecker first = checker(1, true);
        SessionChecker second = checker(1, true);
        second.handleSession(new Message("to second"), false);
        first.handleSession(new Message("to first"), false);
        await(first.getSession()::isActive);
        await(() -> !first.getSession().isActive());
        // second's message came first, so after this extra 100 ms its session has been idle well
        // past the 100 ms timeout, yet it must remain active.
        Thread.sleep(100);
        assertTrue(second.getSession().isActive());
    }
}
