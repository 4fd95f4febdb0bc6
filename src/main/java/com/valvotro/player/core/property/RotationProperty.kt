package com.valvotro.player.core.property

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Holds the player's rotation in degrees (initially 0) and calls onChanged(old, new) after each change.
 */
class RotationProperty(private val onChanged: (Int, Int) -> Unit) : ObservableProperty<Int>(0) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        if (oldValue != newValue) onChanged(oldValue, newValue)
    }
}
