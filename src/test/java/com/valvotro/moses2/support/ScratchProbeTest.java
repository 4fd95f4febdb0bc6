package com.valvotro.moses2.support;

import static org.robolectric.Shadows.shadowOf;
import android.os.*;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchProbeTest {
    @Test
    public void probe() throws Exception {
        HandlerThread t = new HandlerThread("bg"); t.start();
        Handler h = new Handler(t.getLooper());
        AtomicLong ran = new AtomicLong(-1);
        long start = SystemClock.uptimeMillis();
        h.postDelayed(() -> ran.set(SystemClock.uptimeMillis()), 100);
        shadowOf(t.getLooper()).idle();
        System.out.println("P0 ran=" + ran.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(t.getLooper()).idle();
        System.out.println("P1 ran=" + ran.get() + " start=" + start);
        Thread.sleep(100);
        System.out.println("P2 ran=" + ran.get());
        shadowOf(t.getLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("P3 ran=" + ran.get());
    }
}
