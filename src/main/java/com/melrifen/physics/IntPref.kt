/*
 * Property delegate for an Int preference: it loads its start value from settings.pref once, then
 * writes and flushes every assignment under name.
 */
package com.melrifen.physics

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

@Suppress("SuspiciousVarProperty")
class IntPref(private val settings: GameSettings, private val name: String, default: Int):
        ObservableProperty<Int>(settings.pref.getInteger(name, default)) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        settings.pref.putInteger(name, newValue).flush()
    }
}
