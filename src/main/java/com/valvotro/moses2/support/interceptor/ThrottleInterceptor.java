/*
 * Rate-limits events in an interceptor chain by recording event times in a ring buffer and
 * refusing an event once count entries already fall within periodSecond seconds. intercept asks
 * filter whether the event is subject to throttling, then asks mayDiscard. A dropped event returns
 * null and is reported through onDiscard with a running drop total. The next passed event reports
 * that total through onResume and resets it.
 */
package com.valvotro.moses2.support.interceptor;

import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;

import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.event.Interceptor;
import com.valvotro.moses2.event.InterceptorChain;

public class ThrottleInterceptor implements Interceptor {
    private int discardTotal;
    private int endPos;
    private int startPos;
    private final int periodSecond;
    private final int count;
    private final int[] timestamps;

    public ThrottleInterceptor(int periodSecond, int count) {
        this.periodSecond = periodSecond;
        this.count = count;
        // One slot is left unused so a full buffer (endPos + 1 == startPos) differs from an empty
        // one (startPos == endPos).
        this.timestamps = new int[this.count + 1];
    }

    // Ring buffer of event times (in seconds); discards when it is full within the period.
    private final boolean mayDiscard() {
        int timestamp = (int) (SystemClock.elapsedRealtime() / 1000);
        // Frees expired slots: with period 10 and count 2, events at 0 and 3 fill it, one at 5 is
        // dropped, one at 11 evicts 0.
        while (this.startPos != this.endPos && timestamp - timestamps[this.startPos] > periodSecond) {
            this.startPos = (this.startPos + 1) % this.timestamps.length;
        }
        boolean discard;
        int pos = (this.endPos + 1) % this.timestamps.length;
        if (pos == this.startPos) {
            discard = true;
        } else {
            this.timestamps[this.endPos] = timestamp;
            this.endPos = pos;
            discard = false;
        }
        return discard;
    }

    protected boolean filter(Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        return true;
    }

    @Override
    public Event intercept(Event event, InterceptorChain chain) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        // When filter returns false, mayDiscard is skipped, so the event takes no slot.
        boolean drop = filter(event) && mayDiscard();
        if (drop) {
            // Pre-increment makes the first drop in a run report 1.
            onDiscard(event, ++this.discardTotal);
        } else {
            if (this.discardTotal > 0) {
                onResume(this.discardTotal);
            }
            this.discardTotal = 0;
        }
        if (drop) {
            return null;
        }
        return chain.proceed(event);
    }

    protected void onDiscard(Event event, int count) {
        Intrinsics.checkParameterIsNotNull(event, "event");
    }

    protected void onResume(int count) {
    }
}
