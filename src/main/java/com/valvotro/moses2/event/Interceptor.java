package com.valvotro.moses2.event;

import kotlin.Metadata;

public interface Interceptor {
    Event intercept(Event event, InterceptorChain chain);
}
