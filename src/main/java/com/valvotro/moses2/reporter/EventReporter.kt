package com.valvotro.moses2.reporter

import com.valvotro.moses2.MosesComponent
import com.valvotro.moses2.event.Event

/**
 * 事件上报者。
 */
interface EventReporter : MosesComponent {
    /**
     * Whether reporting is possible now (for example, the network is connected).
     */
    val isEnabled: Boolean

    /**
     * Whether a report is running.
     */
    val isReporting: Boolean

    /**
     * Reports the events; the result arrives at [listener].
     */
    fun report(events: List<Event>, listener: ResultListener)

    fun addStateListener(listener: StateListener)

    fun removeStateListener(listener: StateListener)

    interface ResultListener {
        fun onReportSuccess(events: List<Event>)

        fun onReportFailure(events: List<Event>)
    }

    interface StateListener {
        fun onReporterStateChanged(reporter: EventReporter, enabled: Boolean)
    }
}
