package com.valvotro.moses2.event

import com.valvotro.moses2.MosesComponent

/**
 * 事件源。
 * <p>产生事件并交给持有它的{@link EventCollector}。</p>
 */
abstract class EventSource : MosesComponent {
    /**
     * Set by the collector the source is added to, and cleared when it is removed.
     */
    @Volatile
    var collector: EventCollector? = null

    /**
     * Tells the registry which event type each category of this source stands for; null when the
     * source has none to register.
     */
    abstract val info: EventSourceInfo?

    /**
     * Hands the event to the collector; without one the event is dropped.
     */
    protected fun notifyEvent(event: Event) {
        collector?.handle(event)
    }
}
