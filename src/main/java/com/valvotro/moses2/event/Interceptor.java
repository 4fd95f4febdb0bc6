package com.valvotro.moses2.event;

public interface Interceptor {
    Event intercept(Event event, InterceptorChain chain);
}
