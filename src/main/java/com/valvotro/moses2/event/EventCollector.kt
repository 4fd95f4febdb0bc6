/*
 * Takes events through handle, either forwarding them to another process through the bridge or
 * queuing them on the main looper, where they pass through the interceptor chain and then go to
 * the strategy manager. Sources register here and get this collector set on them. Call start
 * before events are processed; until then, and after shutdown, queued handling is skipped.
 */
package com.valvotro.moses2.event

import android.content.ContentValues.TAG
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.strategy.StrategyManager
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * 事件收集者。
 * <p>作为事件收集的起始点，主要负责管理{@link EventSource}和分发{@link Event}。</p>
 */
class EventCollector(
        private val mosesContext: MosesContext,
        private val eventBridge: EventBridge,
        private val strategyManager: StrategyManager
) : EventConsumer {
    /**
     * 标示事件收集器是否可用。
     */
    var enabled: Boolean = true

    /**
     * A synchronized set, so adding an existing source returns false and leaves its collector
     * unchanged.
     */
    private val eventSources = Collections.synchronizedSet(mutableSetOf<EventSource>())

    private var isStarted = false
    private var isShutdown = false

    /**
     * Only an actual change is passed on to the bridge's master mode.
     */
    var isMaster = false
        set(value) {
            if (field != value) {
                field = value
                eventBridge.masterMode = value
            }
        }

    /**
     * 内部事件处理器。
     */
    private var internalHandler: InternalHandler? = null

    init {
        // Registering here routes events that arrive through the bridge into handle.
        eventBridge.eventConsumer = this
    }

    /**
     * 对事件进行拦截并处理。
     *
     * @param event
     *     要处理的事件。
     */
    private fun handleEventInternal(event: Event) {
        // 触发拦截器链。
        val eventInterceptorChain = InterceptorChain(mosesContext.interceptors.iterator())
        // A null result means an interceptor dropped the event, so the strategy manager is not
        // called.
        val postEvent = eventInterceptorChain.proceed(event)

        postEvent?.run {
            // 提交至策略处理。
            strategyManager.handle(this)
        }
    }

    /**
     * 添加事件源。
     *
     * @param source
     * 要添加的事件源。
     * @return
     * 如果添加成功，则返回true；否则返回false。
     */
    fun addEventSource(source: EventSource): Boolean {
        val result = eventSources.add(source)
        if (result) {
            source.collector = this
        }

        return result
    }

    /**
     * 处理一个事件。
     *
     * @param event
     * 要处理的事件。
     */
    override fun handle(event: Event) {
        if (enabled) {
            // A non-master collector forwards events with this feature, while a master processes
            // them locally.
            if (!isMaster && event.hasFeatures(Event.FEATURE_HANDLED_IN_MAIN_PROCESS)) {
                // 非主进程时，具有该特性的事件不在当前进程处理，要发送至其它进程。
                eventBridge.send(event)
            } else {
                // The handler is null before start and after shutdown, so the event is silently
                // dropped then.
                internalHandler?.process(event)
            }
        }
    }

    /**
     * 移除事件源。
     *
     * @param source
     * 要移除的事件源。
     * @return
     * 如果移除成功，则返回true；否则返回false。
     */
    fun removeEventSource(source: EventSource): Boolean {
        val result = eventSources.remove(source)
        if (result) {
            source.collector = null
        }

        return result
    }

    /**
     * 停止事件的分发。
     */
    fun shutdown() {
        // Shutdown runs once and only after start, and isShutdown keeps start from restarting it.
        if (isStarted && !isShutdown) {
            eventBridge.close()
            enabled = false
            internalHandler = null
            isStarted = false
            isShutdown = true
        }
    }

    /**
     * 开始分发事件。
     */
    fun start() {
        if (!isStarted && !isShutdown) {
            // Binding to the main looper makes interceptors and strategies run on that thread,
            // whatever thread called handle.
            internalHandler = InternalHandler(mosesContext.mainLooper, this)
            isStarted = true
        }
    }

    /**
     * 内部事件处理器。
     */
    private class InternalHandler(looper: Looper, collector: EventCollector) : Handler(looper) {

        companion object {
            const val MESSAGE_PROCESS = 1
        }

        /**
         * 事件收集器引用。
         */
        val collectorRef = WeakReference(collector)

        /**
         * Errors are logged and swallowed so one bad event does not stop later messages.
         */
        override fun handleMessage(msg: Message) {
            try {
                when (msg.what) {
                    MESSAGE_PROCESS -> collectorRef.get()?.handleEventInternal(msg.obj as Event)
                    else -> {
                    }
                }

            } catch (e: Exception) {
                // ignore it.
                Log.e(TAG, "Handle event error:", e)
            }
        }

        /**
         * 处理事件。
         *
         * @param event
         * 要处理的事件。
         */
        fun process(event: Event) {
            // The event rides in msg.obj and is cast back in handleMessage.
            obtainMessage(MESSAGE_PROCESS, event).sendToTarget()
        }

    }
}
