package com.valvotro.player.core.property

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Holds the playback speed (initially 1) within speedRange (min, max) and calls onChanged(old, new)
 * after each change; a speed outside the range is refused.
 */
class SpeedProperty(
    private val speedRange: FloatArray,
    private val onChanged: (Float, Float) -> Unit
) : ObservableProperty<Float>(1f) {
    override fun beforeChange(property: KProperty<*>, oldValue: Float, newValue: Float): Boolean =
        newValue >= speedRange[0] && newValue <= speedRange[1]

    override fun afterChange(property: KProperty<*>, oldValue: Float, newValue: Float) {
        if (oldValue != newValue) onChanged(oldValue, newValue)
    }
}
