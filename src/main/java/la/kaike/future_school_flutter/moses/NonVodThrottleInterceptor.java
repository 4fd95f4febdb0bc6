/*
 * Throttling interceptor whose filter selects AliLog2 events with any topic except "vod".
 */
package la.kaike.future_school_flutter.moses;

import com.valvotro.moses2.alilog2.event.AliLog2Event;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.support.interceptor.ThrottleInterceptor;

public final class NonVodThrottleInterceptor extends ThrottleInterceptor {
    NonVodThrottleInterceptor(int throttleLimit, int throttlePeriod) {
        // The base constructor takes the period before the limit, so the arguments are swapped
        // here.
        super(throttlePeriod, throttleLimit);
    }

    @Override
    protected boolean filter(Event event) {
        return (event instanceof AliLog2Event)
                && !"vod".equals(((AliLog2Event) event).topic);
    }
}
