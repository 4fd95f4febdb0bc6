/*
 * Tracks the event reporter and event storage for this strategy's category. Each is either pinned
 * by the caller or follows the context's current default. Reporter callbacks become handler
 * messages, so subclasses react on the handler's thread. On attach it attaches any components
 * already set, resolves defaults, then subscribes to registration and global listeners; detach
 * clears both components and unsubscribes. Results, availability changes and delayed start
 * requests are posted as messages and routed by their code to the abstract hooks.
 */
package com.valvotro.moses2.support.strategy

import android.os.Message
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.event.Event
import com.valvotro.moses2.reporter.EventReporter
import com.valvotro.moses2.storage.EventStorage
import com.valvotro.moses2.support.util.RetryPolicy

abstract class BaseStrategy : ConfigurableStrategy(),
    MosesContext.EventReporterRegistrationListener,
    MosesContext.EventStorageRegistrationListener,
    MosesContext.GlobalListener,
    EventReporter.ResultListener,
    EventReporter.StateListener {

    private var _reporter: EventReporter? = null
    private var _storage: EventStorage? = null
    /**
     * Cached copy of the reporter's isEnabled, written only by checkReporterAvailability; false
     * while no reporter is set.
     */
    protected var reporterAvailable = false
        private set

    var retryPolicy: RetryPolicy? = null
    /**
     * Cleared for good by setReporter (setStorage for the flag below), even when called with null,
     * after which registration callbacks stop replacing the component.
     */
    private var useDefaultReporter = true
    private var useDefaultStorage = true

    protected val reporter get() = _reporter

    protected val storage get() = _storage

    protected fun canReport(): Boolean {
        // A null reporter yields null == false, which is false, so reporting needs a present,
        // available reporter that is not already reporting.
        return reporterAvailable && reporter?.isReporting == false
    }

    /**
     * Drops only a start that is queued and not yet delivered; does nothing when withHandler
     * supplies null.
     */
    protected fun cancelPendingReport() {
        withHandler {
            it?.removeMessages(MESSAGE_UPLOAD_START)
        }
    }

    protected abstract fun handleReportFailure(events: List<Event>): Unit

    protected abstract fun handleReportStart(): Unit

    protected abstract fun handleReportSuccess(events: List<Event>): Unit

    override fun onAttached(mosesContext: MosesContext) {
        super.onAttached(mosesContext)
        reporter?.let {
            mosesContext.attachComponent(it)
        }

        storage?.let {
            mosesContext.attachComponent(it)
        }

        // The default is looked up only while no explicit component was set, and
        // setReporterInternal attaches the result to this context.
        if (useDefaultReporter) {
            setReporterInternal(mosesContext.findDefaultEventReporter(category))
        }
        if (useDefaultStorage) {
            setStorageInternal(mosesContext.findDefaultEventStorage(category))
        }

        mosesContext.addEventReporterRegistrationListener(this)
        mosesContext.addEventStorageRegistrationListener(this)
        mosesContext.addGlobalListener(this)
    }

    override fun onDetached() {
        super.onDetached()
        setReporterInternal(null)
        setStorageInternal(null)

        mosesContext?.removeEventReporterRegistrationListener(this)
        mosesContext?.removeEventStorageRegistrationListener(this)
        mosesContext?.removeGlobalListener(this)
    }

    /**
     * Re-resolves the default instead of using the passed reporter, so whatever the context now
     * considers default wins, on removal as well as registration.
     */
    override fun onEventReporterRegistered(category: String, reporter: EventReporter) {
        if (useDefaultReporter && this.category == category) {
            setReporterInternal(mosesContext?.findDefaultEventReporter(category))
        }
    }

    override fun onEventReporterUnregistered(category: String, reporter: EventReporter) {
        if (useDefaultReporter && this.category == category) {
            setReporterInternal(mosesContext?.findDefaultEventReporter(category))
        }
    }

    override fun onEventStorageRegistered(category: String, storage: EventStorage) {
        if (useDefaultStorage && this.category == category) {
            setStorageInternal(mosesContext?.findDefaultEventStorage(category))
        }
    }

    override fun onEventStorageUnregistered(category: String, storage: EventStorage) {

        if (useDefaultStorage && this.category == category) {
            setStorageInternal(mosesContext?.findDefaultEventStorage(category))
        }
    }

    override fun onFlush() {
    }

    override fun onReportFailure(events: List<Event>) {
        scheduleReportFailure(events)
    }

    override fun onReportSuccess(events: List<Event>) {
        scheduleReportSuccess(events)
    }

    protected abstract fun onReporterAvailabilityChanged(available: Boolean): Unit

    override fun onReporterStateChanged(reporter: EventReporter, enabled: Boolean) {
        checkReporterAvailability()
    }

    /**
     * Skips the request if a start is already pending, so repeated calls collapse into one: calls
     * with 5000 then 100 keep the 5000 delay.
     */
    protected fun scheduleReportStart(delay: Long) {
        withHandler {
            if (null != it && !it.hasMessages(MESSAGE_UPLOAD_START)) {
                val message = it.obtainMessage(MESSAGE_UPLOAD_START)
                it.sendMessageDelayed(message, delay)
            }
        }
    }

    fun setReporter(reporter: EventReporter?) {
        useDefaultReporter = false
        setReporterInternal(reporter)
    }

    fun setStorage(storage: EventStorage?) {
        useDefaultStorage = false
        setStorageInternal(storage)
    }

    private fun checkReporterAvailability() {
        // A local shadows the property; if the reporter is enabled while the cached value is
        // false, one change message is posted and later calls post nothing until it flips again.
        val reporterAvailable = reporter?.isEnabled ?: false
        if (reporterAvailable != this.reporterAvailable) {
            this.reporterAvailable = reporterAvailable
            scheduleReporterAvailabilityChanged()
        }
    }

    override fun handleMessageInternal(msg: Message) {
        super.handleMessageInternal(msg)
        when (msg.what) {
            MESSAGE_UPLOAD_START -> handleReportStart()
            // msg.obj is the list that onReportSuccess or onReportFailure received.
            MESSAGE_UPLOAD_SUCCESS -> handleReportSuccess(msg.obj as List<Event>)
            MESSAGE_UPLOAD_FAILED -> handleReportFailure(msg.obj as List<Event>)
            // Sends the cached value as of handling time, which can differ from the value when the
            // message was posted.
            MESSAGE_REPORTER_AVAILABILITY_CHANGE -> onReporterAvailabilityChanged(reporterAvailable)
        }
    }

    private fun scheduleReportFailure(events: List<Event>) {
        withHandler {
            it?.obtainMessage(MESSAGE_UPLOAD_FAILED, events)?.sendToTarget()
        }
    }

    private fun scheduleReportSuccess(events: List<Event>) {
        withHandler {
            it?.obtainMessage(MESSAGE_UPLOAD_SUCCESS, events)?.sendToTarget()
        }
    }

    private fun scheduleReporterAvailabilityChanged() {
        withHandler {
            it?.obtainMessage(MESSAGE_REPORTER_AVAILABILITY_CHANGE)?.sendToTarget()
        }
    }

    /**
     * The old reporter loses this state listener and is detached before the new one is hooked up.
     * Availability is then rechecked, so switching to a disabled or null reporter notifies
     * subclasses.
     */
    private fun setReporterInternal(reporter: EventReporter?) {
        if (_reporter != reporter) {
            _reporter?.let {
                it.removeStateListener(this)
                mosesContext?.detachComponent(it)
            }
            _reporter = reporter
            _reporter?.let {
                it.addStateListener(this)
                mosesContext?.attachComponent(it)
            }
            checkReporterAvailability()
        }

    }

    /**
     * Unlike the reporter, storage gets no listener and no availability tracking, only attach and
     * detach on the context.
     */
    private fun setStorageInternal(storage: EventStorage?) {
        if (_storage != storage) {
            _storage?.let {
                mosesContext?.detachComponent(it)
            }
            _storage = storage
            _storage?.let {
                mosesContext?.attachComponent(it)
            }
        }
    }


    companion object {
        // message codes dispatched in handleMessageInternal
        const val MESSAGE_UPLOAD_START = 1
        const val MESSAGE_UPLOAD_SUCCESS = 2
        const val MESSAGE_UPLOAD_FAILED = 3
        const val MESSAGE_REPORTER_AVAILABILITY_CHANGE = 4
    }

}
