package com.valvotro.moses2.event;

import b.Metadata;

@Metadata(
        a = {1, 1, 13},
        b = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u001a\u0010\u0002\u001a\u0004\u0018\u00010\u00032\u0006\u0010\u0004\u001a\u00020\u00032\u0006\u0010\u0005\u001a\u00020\u0006H&\u00a8\u0006\u0007"},
        c = {"Lcom/valvotro/moses2/event/Interceptor;", "", "intercept", "Lcom/valvotro/moses2/event/Event;", "event", "chain", "Lcom/valvotro/moses2/event/InterceptorChain;", "moses-core_release"}
)
public interface Interceptor {
    Event intercept(Event event, InterceptorChain chain);
}
