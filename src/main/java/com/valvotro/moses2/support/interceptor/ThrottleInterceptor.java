package com.valvotro.moses2.support.interceptor;

import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.event.Interceptor;
import com.valvotro.moses2.event.InterceptorChain;

@Metadata(a = {1, 1, 13}, b = "\u00006\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0006\n\u0002\u0010\u0015\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\b\u0016\u0018\u00002\u00020\u0001B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0005J\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u000eH\u0014J\u001a\u0010\u000f\u001a\u0004\u0018\u00010\u000e2\u0006\u0010\r\u001a\u00020\u000e2\u0006\u0010\u0010\u001a\u00020\u0011H\u0016J\b\u0010\u0012\u001a\u00020\fH\u0002J\u0018\u0010\u0013\u001a\u00020\u00142\u0006\u0010\r\u001a\u00020\u000e2\u0006\u0010\u0006\u001a\u00020\u0003H\u0014J\u0010\u0010\u0015\u001a\u00020\u00142\u0006\u0010\u0006\u001a\u00020\u0003H\u0014R\u000e\u0010\u0004\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0003X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0003X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0003X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\nX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0016", c = {"Lcom/valvotro/moses2/support/interceptor/ThrottleInterceptor;", "Lcom/valvotro/moses2/event/Interceptor;", "periodSecond", "", "count", "(II)V", "discardTotal", "endPos", "startPos", "timestamps", "", "filter", "", "event", "Lcom/valvotro/moses2/event/Event;", "intercept", "chain", "Lcom/valvotro/moses2/event/InterceptorChain;", "mayDiscard", "onDiscard", "", "onResume", "moses-support_release"})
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
        this.timestamps = new int[this.count];
    }

    // Ring buffer of event times (in seconds); discards when it is full within the period.
    private final boolean mayDiscard() {
        int timestamp = (int) (SystemClock.elapsedRealtime() / 1000);
        while (this.startPos != this.endPos && timestamp - timestamps[this.startPos] > periodSecond) {
            this.startPos = (this.startPos + 1) % this.count;
        }
        boolean discard;
        int pos = (this.endPos + 1) % this.count;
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
        Intrinsics.b(event, "event");
        return true;
    }

    @Override
    public Event intercept(Event event, InterceptorChain chain) {
        Intrinsics.b(event, "event");
        Intrinsics.b(chain, "chain");
        boolean drop = filter(event) && mayDiscard();
        if (drop) {
            int i = this.discardTotal + 1;
            this.discardTotal = i;
            onDiscard(event, i);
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
        Intrinsics.b(event, "event");
    }

    protected void onResume(int count) {
    }
}
