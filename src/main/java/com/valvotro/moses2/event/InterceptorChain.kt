package com.valvotro.moses2.event

/**
 * Walks the interceptors one by one: each interceptor calls [proceed] to pass the event on, and
 * the last step gives the event back.
 */
class InterceptorChain(private val interceptors: Iterator<Interceptor>) {

    /**
     * @return the event the rest of the chain lets through, or null when an interceptor consumed it.
     */
    fun proceed(event: Event): Event? {
        return if (interceptors.hasNext()) {
            interceptors.next().intercept(event, this)
        } else {
            event
        }
    }
}
