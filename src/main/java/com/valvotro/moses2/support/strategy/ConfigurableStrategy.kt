/*
 * Turns each config-change notification into a MESSAGE_APPLY_CONFIG post, so onApplyConfig runs on
 * the main looper. Attaching schedules one apply of the current config and then subscribes for
 * changes; detaching unsubscribes.
 */
package com.valvotro.moses2.support.strategy

import android.os.Message
import com.valvotro.moses2.Configurable
import com.valvotro.moses2.MosesConfig
import com.valvotro.moses2.MosesContext

/**
 * 辅助基类，自动处理配置信息
 */
abstract class ConfigurableStrategy : AbstractStrategy(), Configurable, MosesConfig.ChangeListener {

    companion object {
        /**
         * Subclasses should use other what codes, because this one is routed to onApplyConfig.
         */
        const val MESSAGE_APPLY_CONFIG = 9999
    }

    override fun onApplyConfig(config: MosesConfig) {

    }

    override fun onAttached(mosesContext: MosesContext) {
        super.onAttached(mosesContext)
        // Must follow super.onAttached, which creates the handler; before that the message would
        // be dropped.
        onMosesConfigChanged(mosesContext.config)
        mosesContext.config.addChangeListener(this)
    }

    override fun onDetached() {
        super.onDetached()
        mosesContext?.config?.removeChangeListener(this)
    }

    override fun handleMessageInternal(msg: Message) {
        super.handleMessageInternal(msg)
        when (msg.what) {
            // Reads the config at delivery time, so several queued changes each apply the latest
            // config.
            MESSAGE_APPLY_CONFIG -> mosesContext?.config?.let { onApplyConfig(it) }
        }
    }

    override fun onMosesConfigChanged(config: MosesConfig) {
        sendMessageInternal(MESSAGE_APPLY_CONFIG)
    }
}
