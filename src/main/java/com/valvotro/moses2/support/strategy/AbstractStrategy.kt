/*
 * Gives a strategy a Handler on the host's main looper, created in onAttached and dropped in
 * onDetached. Subclasses post messages with sendMessageInternal and receive them in
 * handleMessageInternal on that looper. Each access to the handler goes through withHandler under
 * one lock, so a send or cancel that races with detach sees either a live handler or null.
 * Exceptions thrown while handling a message are logged instead of propagating on the looper.
 */
package com.valvotro.moses2.support.strategy

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.strategy.Strategy

/**
 * 辅助基类，主要处理Message相关功能
 */
abstract class AbstractStrategy: Strategy {

    /**
     * Zero-length array used only as the monitor that guards internalHandler.
     */
    private val lock = ByteArray(0)
    private var internalHandler: InternalHandler? = null
    private var _mosesContext: MosesContext? = null
    override lateinit var category: String

    protected open fun handleMessageInternal(msg: Message) {

    }

    /**
     * When not attached the handler is null and the message is silently dropped. If only one int
     * arg is given, the other becomes 0: arg1=5 alone sends arg1=5, arg2=0.
     */
    protected fun sendMessageInternal(what: Int, arg1: Int? = null, arg2: Int? = null, obj: Any? = null) {
        withHandler {
            if (it == null) return@withHandler

            val message: Message?

            if (arg1 == null && arg2 == null) {
                message = if (obj == null) {
                    it.obtainMessage(what)
                } else {
                    it.obtainMessage(what, obj)
                }
            } else {
                message = if (obj == null) {
                    it.obtainMessage(what, arg1 ?: 0, arg2 ?: 0)
                } else {
                    it.obtainMessage(what, arg1 ?: 0, arg2 ?: 0, obj)
                }
            }

            message?.sendToTarget()
        }
    }

    /**
     * A null what removes every pending message and callback on this handler, not just one kind.
     */
    protected fun cancelMessageInternal(what: Int? = null) {
        withHandler {
            if (what != null) {
                it?.removeMessages(what)
            } else {
                it?.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * The callback runs while holding lock and receives null when not attached, so it must handle
     * null and avoid blocking.
     */
    protected fun withHandler(call: (handler: Handler?) -> Unit) {
        synchronized(lock) {
            call(internalHandler)
        }
    }

    override fun onAttached(mosesContext: MosesContext) {
        _mosesContext = mosesContext

        synchronized(lock) {
            internalHandler = InternalHandler(mosesContext.mainLooper)
        }
    }

    override fun onDetached() {
        synchronized(lock) {
            // Pending messages are cleared before the handler is dropped, so nothing queued is
            // delivered after detach.
            internalHandler?.let {
                it.removeCallbacksAndMessages(null)
            }
            internalHandler = null
        }
    }

    protected val mosesContext: MosesContext?
        get() = _mosesContext

    private inner class InternalHandler(looper: Looper): Handler(looper) {
        override fun handleMessage(message: Message) {
            try {
                handleMessageInternal(message)
            } catch (e: Exception) {
                MosesLogger.error({ "Strategy handles message error: " + e.message }, e)
            }
        }
    }
}
