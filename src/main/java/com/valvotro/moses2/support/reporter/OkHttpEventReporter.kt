/*
 * Sends batches of events over HTTP through one OkHttp client, and leaves the URL and the request
 * body to subclasses. doReport takes the URL and the context, builds a request, and enqueues it
 * asynchronously. Every path through doReport calls finishReport once, and only then tells the
 * listener whether the batch succeeded or failed.
 */
package com.valvotro.moses2.support.reporter

import com.valvotro.moses2.MosesConfig
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.event.Event
import com.valvotro.moses2.reporter.EventReporter
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Event reporter based on [OkHttp]
 *
 */
abstract class OkHttpEventReporter @JvmOverloads constructor(
    headers: Map<String, String>? = null
) : AbstractHttpEventReporter(headers), MosesConfig.ChangeListener {

    /**
     * One client is built per reporter and reused for every report, so all calls share its
     * connection pool and dispatcher.
     */
    private val okHttpClient = OkHttpClient.Builder().build()

    /**
     * Report URL
     */
    protected abstract val reportUrl: String?

    /**
     * Create [Request] using [mosesContext] and [reportUrl]
     *
     * @see [okhttp3.Request]
     */
    protected abstract fun createRequest(
        reportUrl: String,
        mosesContext: MosesContext,
        events: List<Event>
    ): Request

    override fun doReport(events: List<Event>, listener: EventReporter.ResultListener?) {
        // Both values are copied into locals so that the null check and createRequest see the same
        // snapshot.
        val url = this.reportUrl
        val context = this.mosesContext

        val request = if (context != null && url != null) {
            try {
                this.createRequest(url, context, events)
            } catch (e: Exception) {
                // If createRequest throws, the result becomes a null request, which is handled
                // below the same way as a missing URL or context.
                MosesLogger.error({ "Create okHttp request error: ${e.message}" }, e)
                null
            }
        } else {
            MosesLogger.error({ "Report event error: context=$context, url=$url" })
            // On every failure path, finishReport runs before the listener is notified.
            this.finishReport()
            listener?.onReportFailure(events)
            return
        }

        if (request == null) {
            this.finishReport()
            listener?.onReportFailure(events)
            return
        }

        // enqueue returns at once, and the callbacks run later on OkHttp's dispatcher threads, so
        // the listener is called off the caller's thread.
        this.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                MosesLogger.error({ "Report event error: ${e.message}" }, e)
                this@OkHttpEventReporter.finishReport()
                listener?.onReportFailure(events)
            }

            // Only a 2xx status is a success; an error answer keeps the batch for a retry.
            override fun onResponse(call: Call, response: Response) {
                // Only the status code is read, so the response is closed first to release the
                // connection.
                response.close()
                this@OkHttpEventReporter.finishReport()
                if (response.isSuccessful) listener?.onReportSuccess(events) else listener?.onReportFailure(events)
            }
        })
    }

}
