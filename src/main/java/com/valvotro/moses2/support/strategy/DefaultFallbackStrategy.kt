/*
 * Keeps a bounded cache with one SimpleStrategy for each event that arrives wrapped in an
 * IndependentEvent, so each event reports and retries on its own through its own reporter and
 * retry policy. handle unwraps the event, and addEventToCache builds the strategy, attaches it to
 * the context, stores it and starts it. A strategy leaves the cache after success, after its retry
 * policy gives up, when the cache overflows, or when this strategy is detached. Each removal also
 * detaches the child strategy, so this strategy must still be attached when removals happen.
 */
package com.valvotro.moses2.support.strategy

import android.os.SystemClock
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.event.Event
import com.valvotro.moses2.reporter.EventReporter
import com.valvotro.moses2.support.util.RetryPolicy

class DefaultFallbackStrategy(
  private val capability: Int
) : ConfigurableStrategy() {

  constructor() : this(DEFAULT_CAPABILITY)

  /**
   * Entries stay in insertion order because accessOrder is false. The extra slot leaves room for
   * the one entry that overflows before eviction.
   */
  private val cache = object : LinkedHashMap<Event, SimpleStrategy>(
    /*initial capacity*/capability + 1, /*load factor*/1F, /*accessOrder*/false
  ) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Event, SimpleStrategy>): Boolean {
      // With a capability of 30, the 31st insert makes size 31, so the oldest event is detached
      // and removed right here. Returning false stops the map from removing it a second time.
      return if (size > capability) {
        removeEventFromCache(eldest.key)
        false
      } else false
    }
  }

  /**
   * Add event to strategy cache
   */
  private fun addEventToCache(context: MosesContext, event: Event, reporter: EventReporter, retryPolicy: RetryPolicy? = null) {
    // A duplicate event is only logged, so it never starts a second upload.
    if (!cache.containsKey(event)) {
      MosesLogger.debug(TAG) {
        "Add event $event to report cache"
      }
      val strategy = SimpleStrategy(event, reporter, retryPolicy)
      // The strategy is attached before handle runs, so it has the context when it schedules its
      // report.
      context.attachComponent(strategy)
      cache[event] = strategy
      strategy.handle(event)
    } else {
      MosesLogger.warn(TAG) {
        "Event($event) is already added for reporting"
      }
    }
  }

  /**
   * Clear event cache
   */
  private fun clearCache() {
    val it = cache.iterator()
    while (it.hasNext()) {
      // Removing through the iterator lets entries be dropped while the loop walks the map.
      val (event, strategy) = it.next()
      mosesContext!!.detachComponent(strategy)
      MosesLogger.debug(TAG) {
        "Remove event $event from report cache"
      }
      it.remove()
    }
  }

  private fun removeEventFromCache(event: Event) {
    cache.remove(event)?.let {
      MosesLogger.debug(TAG) {
        "Remove event $event from report cache"
      }
      mosesContext!!.detachComponent(it)
    }
  }

  override fun handle(event: Event) {
    // Events that arrive while no context is attached are dropped, and so is any other event type.
    mosesContext?.let {
      if (event is IndependentEvent) {
        addEventToCache(it, event.event, event.reporter, event.retryPolicy)
      }
    }
  }

  override fun onDetached() {
    clearCache()
    super.onDetached()
  }

  override fun toString(): String {
    return "Fallback strategy(capability=$capability)"
  }

  companion object {
    private const val TAG = "moses-strategy-fallback"

    private const val DEFAULT_CAPABILITY = 30
  }

  class IndependentEvent(
    val event: Event,
    val reporter: EventReporter,
    val retryPolicy: RetryPolicy?
  ) : Event() {
    /**
     * Returns the same instance, so copies share the wrapped event, reporter and retry policy.
     */
    override fun copy(): Event {
      return this
    }
  }

  private inner class SimpleStrategy(
    private val event: Event,
    reporter: EventReporter,
    retryPolicy: RetryPolicy? = null
  ) : BaseStrategy() {

    init {
      setReporter(reporter)
      // A null storage means this per-event strategy keeps nothing in storage.
      setStorage(null)
      this.retryPolicy = retryPolicy
    }

    private fun maybeReport(retry: Boolean): Long? {
      val delay = if (retry) {
        // A retry turns the policy's absolute nextRetry into a delay from now. For example, a
        // nextRetry of 5000 at a clock of 3000 gives 2000. A value of zero or less schedules
        // nothing.
        retryPolicy?.nextRetry?.let { next ->
          if (next > 0) {
            next - SystemClock.elapsedRealtime()
          } else null
        }
      } else {
        retryPolicy?.nextRetry ?: -SystemClock.elapsedRealtime()
      }
      delay?.let {
        scheduleReportStart(it)
        return it
      }
      return delay
    }

    override fun handle(event: Event) {
      MosesLogger.info(TAG) {
        "Strategy(simple) handle event $event"
      }
      // A reporter busy with another upload answers the start with a failure, which the retry
      // policy then handles.
      if (reporterAvailable) {
        val delay = maybeReport(false)
        if (null != delay) {
          MosesLogger.debug(TAG) {
            "Schedule reporting after $delay ms"
          }
        }
      }
    }

    override fun handleReportSuccess(events: List<Event>) {
      MosesLogger.info(TAG) {
        "Reporting event($event) succeed"
      }
      retryPolicy?.reset()
      removeEventFromCache(event)
    }

    override fun handleReportFailure(events: List<Event>) {
      MosesLogger.info(TAG) {
        "Reporting event($event) failed"
      }
      retryPolicy?.onFailure()
      // A nextRetry of 0 means the policy has given up, so the event is dropped from the cache.
      if (retryPolicy?.nextRetry == 0L) {
        removeEventFromCache(event)
      } else {
        if (reporterAvailable) {
          val delay = maybeReport(true)
          if (null != delay) {
            MosesLogger.info(TAG) {
              "Retry after $delay ms"
            }
          }
        }
      }
    }

    override fun handleReportStart() {
      if (reporterAvailable) {
        MosesLogger.info(TAG) {
          "Prepare event($event) for reporting"
        }
        // The strategy passes itself as the callback, so the result comes back to
        // handleReportSuccess or handleReportFailure.
        reporter?.report(listOf(event), this)
      }
    }

    override fun onReporterAvailabilityChanged(available: Boolean) {
      if (available) { // try to schedule report when reporter is available
        maybeReport(false)
      } else { // cancel pending report & reset retry policy when reporter is unavailable
        cancelPendingReport()
        retryPolicy?.reset()
      }
    }
  }
}
