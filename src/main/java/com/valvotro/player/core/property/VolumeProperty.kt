package com.valvotro.player.core.property

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Holds the player's volume, 0 to 100 (initially 100) and calls onChanged(old, new) after each change.
 */
class VolumeProperty(private val onChanged: (Int, Int) -> Unit) : ObservableProperty<Int>(100) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        if (oldValue != newValue) onChanged(oldValue, newValue)
    }
}
