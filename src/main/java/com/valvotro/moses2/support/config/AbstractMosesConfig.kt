package com.valvotro.moses2.support.config

import com.valvotro.moses2.MosesConfig
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the change listeners of a config and tells them of every change.
 */
abstract class AbstractMosesConfig : MosesConfig {

    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being notified.
     */
    private val listeners = CopyOnWriteArrayList<MosesConfig.ChangeListener>()

    override fun addChangeListener(listener: MosesConfig.ChangeListener) {
        // A listener is kept once, however often it is added.
        listeners.addIfAbsent(listener)
    }

    override fun removeChangeListener(listener: MosesConfig.ChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Calls every listener on the calling thread, passing this config.
     */
    internal fun notifyChange() {
        listeners.forEach { it.onMosesConfigChanged(this) }
    }
}
