package com.valvotro.moses2.support.config.remote

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.support.util.RetryPolicy
import okhttp3.OkHttpClient

/**
 * Loads one part of the remote config. Start, results and retries all run on the Moses-Main
 * looper; a subclass sends its request in onStart and hands the outcome back with
 * dispatchLoadSuccess or dispatchLoadFailure from any thread.
 *
 * @param retryPolicy how failed loads are retried; null means no retry
 */
abstract class AsyncConfigLoader<T>(private val retryPolicy: RetryPolicy?) : Handler.Callback {

    companion object {
        private const val MSG_START = 1
        private const val MSG_SUCCESS = 2
        private const val MSG_FAILURE = 3

        /**
         * One client shared by every loader.
         */
        val okHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }
    }

    private var context: MosesContext? = null

    private var handler: Handler? = null

    /**
     * The source that takes this loader's values; set by RemoteConfigSource.addLoader.
     */
    internal var config: RemoteConfigSource? = null

    fun getMosesContext(): MosesContext? = context

    fun init(mosesContext: MosesContext) {
        context = mosesContext
        handler = Handler(mosesContext.mainLooper, this)
        onInitialized()
    }

    /**
     * Starts a fresh load: a retry still waiting is dropped and the retry count starts again.
     * Does nothing before init.
     */
    fun load() {
        val handler = this.handler ?: return
        handler.removeMessages(MSG_START)
        retryPolicy?.reset()
        handler.obtainMessage(MSG_START, 0, 0).sendToTarget()
    }

    fun destroy() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        onDestroy()
        context = null
    }

    abstract fun onInitialized()

    abstract fun onDestroy()

    /**
     * @param retry whether this start is a retry after a failure
     * @param willRetryOnFailure whether a failure of this start will be retried
     */
    protected abstract fun onStart(retry: Boolean, willRetryOnFailure: Boolean)

    protected open fun onLoadSuccess(result: T) {
    }

    /**
     * Called once the load has failed for good (no retry left).
     */
    protected open fun onLoadFailure() {
    }

    protected fun dispatchLoadSuccess(result: T) {
        handler?.obtainMessage(MSG_SUCCESS, result)?.sendToTarget()
    }

    /**
     * @param abort true ends the load at once; false retries while the RetryPolicy allows
     */
    protected fun dispatchLoadFailure(abort: Boolean) {
        handler?.obtainMessage(MSG_FAILURE, if (abort) 1 else 0, 0)?.sendToTarget()
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_START -> onStart(msg.arg1 != 0, retryPolicy?.hasRetryRemain() ?: false)
            MSG_SUCCESS -> {
                retryPolicy?.reset()
                onLoadSuccess(msg.obj as T)
            }
            MSG_FAILURE -> handleFailure(msg.arg1 != 0)
        }
        return true
    }

    private fun handleFailure(abort: Boolean) {
        val policy = retryPolicy
        val handler = this.handler
        if (!abort && policy != null && handler != null) {
            policy.onFailure()
            // 0 means no retry is left.
            val nextRetry = policy.nextRetry
            if (nextRetry > 0) {
                val delay = Math.max(0, nextRetry - SystemClock.elapsedRealtime())
                handler.sendMessageDelayed(handler.obtainMessage(MSG_START, 1, 0), delay)
                return
            }
        }
        onLoadFailure()
    }
}
