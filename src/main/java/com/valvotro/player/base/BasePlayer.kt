/*
 * BasePlayer turns playback events that a concrete player reports through its protected notify
 * methods into Handler messages bound to the constructor's looper, so PlayCallback and SeiCallback
 * always run on that looper's thread rather than the caller's. Setting a new callback drops
 * messages still queued for the old one and builds a fresh handler, and with no callback set,
 * events are discarded. setState and the playWhenReady setter both end in a state message that
 * carries the current playWhenReady flag. startReportingPosition and stopReportingPosition drive a
 * self-rescheduling loop that calls onReportPosition, and they share this object's lock with it.
 */
package com.valvotro.player.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.valvotro.player.callback.PlayCallback
import com.valvotro.player.callback.SeiCallback
import com.valvotro.player.callback.TransferCallback

abstract class BasePlayer(val looper: Looper) : Player {

    /**
     * Starts at 1 and is written only by setState.
     */
    private var _state = 1
    override var transferCallback: TransferCallback? = null
    /**
     * Bit flags that addCapabilities ORs in and nothing here clears; for example adding 0b01 and
     * then 0b10 leaves 0b11.
     */
    private var capabilities = 0
    /**
     * The notify methods read this without a lock while the callback setter may swap it, so
     * volatile gives them either the newest handler or null.
     */
    @Volatile
    private var dispatchHandler: DispatchHandler? = null
    private var seiHandler: SeiHandler? = null
    private var reportHandler: ReportHandler? = null

    private val eventHandler = Handler(looper)

    /**
     * Maps each message code to one PlayCallback method: ints travel in arg1 and arg2, booleans as
     * 1 or 0, the error in obj, and unknown codes are ignored.
     */
    private class DispatchHandler(looper: Looper, private val callback: PlayCallback) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_RENDER_FIRST_FRAME -> {
                    callback.onRenderFirstFrame()
                }
                MESSAGE_STATE_CHANGE -> {
                    callback.onStateChanged(msg.arg1, msg.arg2 == 1)
                }
                MESSAGE_DURATION_CHANGE -> {
                    callback.onDurationChanged(msg.arg1)
                }
                MESSAGE_POSITION_CHANGE -> {
                    callback.onPositionChanged(msg.arg1)
                }
                MESSAGE_BUFFER_CHANGE -> {
                    callback.onBufferChanged(msg.arg1)
                }
                MESSAGE_VOLUME_CHANGE -> {
                    callback.onVolumeChanged(msg.arg1)
                }
                MESSAGE_SEEKABLE_CHANGE -> {
                    callback.onSeekableChanged(msg.arg1 == 1)
                }
                MESSAGE_SEEK_COMPLETE -> {
                    callback.onSeekComplete()
                }
                MESSAGE_ERROR -> {
                    // notifyError stores the PlayerError in obj; any other object here would throw
                    // ClassCastException on the looper thread.
                    callback.onError(msg.obj as PlayerError)
                }
                MESSAGE_VIDEO_SIZE_CHANGE -> {
                    callback.onVideoSizeChanged(msg.arg1, msg.arg2)
                }
            }
        }

        companion object {
            internal const val MESSAGE_RENDER_FIRST_FRAME = 1
            internal const val MESSAGE_STATE_CHANGE = 2
            internal const val MESSAGE_DURATION_CHANGE = 3
            internal const val MESSAGE_POSITION_CHANGE = 4
            internal const val MESSAGE_BUFFER_CHANGE = 5
            internal const val MESSAGE_VOLUME_CHANGE = 6
            internal const val MESSAGE_SEEKABLE_CHANGE = 7
            internal const val MESSAGE_SEEK_COMPLETE = 8
            internal const val MESSAGE_ERROR = 9
            internal const val MESSAGE_VIDEO_SIZE_CHANGE = 10
        }
    }

    /**
     * Inner so that it can read the outer speed and compare itself with the outer reportHandler
     * field.
     */
    private inner class ReportHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Reports first and then schedules the next tick, so the loop keeps running until its
            // queue is cleared or it is replaced.
            onReportPosition()
            continueReport()
        }

        private fun continueReport() {
            val speed = this@BasePlayer.speed
            // The interval shrinks as speed grows: at speed 2 the next tick comes after 250 ms
            // instead of 500 ms. A loop stopped while this tick ran does not go on.
            synchronized(this@BasePlayer) {
                if (reportHandler === this) sendMessageDelayed(obtainMessage(), (500 / speed).toLong())
            }
        }

        fun startReport() {
            // An empty message starts the first tick with no delay.
            obtainMessage().sendToTarget()
        }

        fun stopReport() {
            // Only removes the pending tick; a tick already running is stopped by the identity
            // check in continueReport.
            removeCallbacksAndMessages(null)
        }
    }

    private class SeiHandler(looper: Looper, private val seiCallback: SeiCallback) : Handler(looper) {
        override fun handleMessage(message: Message) {
            // A non-String obj is dropped silently.
            val messageText = message.obj as? String
            messageText?.let { seiCallback.onSeiMessage(it) }
        }
    }

    /**
     * 当前的状态
     */
    override val state: Int
        get() = _state

    /**
     * 状态改变
     */
    protected open fun onStateChanged(oldState: Int, newState: Int) {
        // An override that does not call this sends no state message at all.
        notifyStateChanged(newState, playWhenReady)
    }

    protected fun notifyStateChanged(state: Int, playWhenReady: Boolean) {
        // For example state 3 with playWhenReady true posts arg1 = 3 and arg2 = 1.
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_STATE_CHANGE, state, if (playWhenReady) 1 else 0)?.sendToTarget()
    }

    /**
     * 首帧渲染完成
     */
    protected fun notifyRenderFirstFrame() {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_RENDER_FIRST_FRAME)?.sendToTarget()
    }

    /**
     * 总时长改变
     *
     */
    protected fun notifyDurationChanged(duration: Int) {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_DURATION_CHANGE, duration, 0)?.sendToTarget()
    }

    /**
     * 播放的位置改变
     */
    protected fun notifyPositionChanged(playTime: Int) {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_POSITION_CHANGE, playTime, 0)?.sendToTarget()
    }

    /**
     * 缓冲的位置改变
     */
    protected fun notifyBufferChanged(percent: Int) {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_BUFFER_CHANGE, percent, 0)?.sendToTarget()
    }

    /**
     * 音量改变
     */
    protected fun notifyVolumeChanged(volume: Int) {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_VOLUME_CHANGE, volume, 0)?.sendToTarget()
    }

    /**
     * 可拖动状态改变
     *
     */
    protected fun notifySeekableChanged(seekable: Boolean) {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_SEEKABLE_CHANGE, if (seekable) 1 else 0, 0)?.sendToTarget()
    }

    /**
     * 拖动完成
     */
    protected fun notifySeekComplete() {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_SEEK_COMPLETE)?.sendToTarget()
    }

    /**
     * 尺寸改变
     */
    protected fun notifyVideoSizeChanged(width: Int, height: Int) {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_VIDEO_SIZE_CHANGE, width, height)?.sendToTarget()
    }

    /**
     * 错误通知
     */
    protected fun notifyError(error: PlayerError) {
        dispatchHandler?.obtainMessage(DispatchHandler.MESSAGE_ERROR, error)?.sendToTarget()
    }

    /**
     * SEI信息通知
     */
    protected fun notifySeiMessage(seiMessage: String) {
        // SeiHandler reads only obj, so the what code 0 carries no meaning.
        seiHandler?.obtainMessage(0, seiMessage)?.sendToTarget()
    }

    /**
     * SEI信息回调，SeiHandler在looper线程上调用它
     */
    var seiCallback: SeiCallback? = null
        set(value) {
            if (field != value) {
                // Clearing before the swap keeps late SEI messages from reaching the callback
                // being replaced.
                seiHandler?.removeCallbacksAndMessages(null)
                field = value
                seiHandler = if (value != null) SeiHandler(looper, value) else null
            }
        }

    protected open fun onCallbackChanged(callback: PlayCallback?) {

    }

    override var callback: PlayCallback? = null
        set(value) {
            if (field != value) {
                // Queued events meant for the old callback are dropped rather than delivered to
                // the new one.
                dispatchHandler?.removeCallbacksAndMessages(null)
                field = value
                dispatchHandler = if (value != null) DispatchHandler(looper, value) else null
                // Runs after the new handler exists, so notifications sent from this hook reach
                // the new callback.
                onCallbackChanged(field)
            }
        }

    /**
     * 开始和播放
     * 是否等待准备好再开始播放
     */
    override var playWhenReady: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                // Called only on a real change; the default hook resends the current state with
                // the new flag.
                onPlayWhenReadyChanged(value)
            }
        }

    /**
     * 应用到播放器，如果播放器不支持，内部不需要处理
     */
    protected open fun onPlayWhenReadyChanged(enabled: Boolean) {
        notifyStateChanged(state, enabled)
    }

    /**
     * 设置播放位置把柄
     */
    override var reportPositionHint: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                onReportPositionHintChanged(value)
            }
        }

    /**
     * 应用到播放器
     */
    protected open fun onReportPositionHintChanged(enabled: Boolean) {

    }

    /**
     * 添加能力标志
     */
    protected fun addCapabilities(flags: Int) {
        capabilities = capabilities or flags
    }

    /**
     * 停止后台任务
     */
    open fun cancelPendingActions() {
        // reportHandler is left set, so startReportingPosition stays a no-op until
        // stopReportingPosition has cleared it.
        dispatchHandler?.removeCallbacksAndMessages(null)
        seiHandler?.removeCallbacksAndMessages(null)
        reportHandler?.removeCallbacksAndMessages(null)
        eventHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 播放实时位置的回调
     */
    abstract fun onReportPosition()

    /**
     * Uses the same lock as continueReport; a second call while a loop exists changes nothing.
     */
    @Synchronized
    fun startReportingPosition() {
        if (reportHandler == null) {
            val reportHandler = ReportHandler(looper)
            reportHandler.startReport()
            // The first tick may start before this assignment, but its continueReport blocks on
            // the lock held here until the field is set, so the identity check then passes.
            this.reportHandler = reportHandler
        }
    }

    @Synchronized
    fun stopReportingPosition() {
        reportHandler?.stopReport()
        // Nulling the field makes a tick that is running right now fail its identity check and
        // stop.
        reportHandler = null
    }

    protected fun setState(newState: Int) {
        val oldState = _state
        // Setting the same state twice sends nothing.
        if (oldState != newState) {
            _state = newState
            onStateChanged(oldState, newState)
        }
    }
}
