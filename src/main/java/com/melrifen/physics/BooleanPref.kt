/*
 * Property delegate for a Boolean preference: it reads its start value from settings.pref once,
 * then writes and flushes every assignment back under name.
 */
package com.melrifen.physics

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

@Suppress("SuspiciousVarProperty")
class BooleanPref(private val settings: GameSettings, private val name: String, default: Boolean):
        ObservableProperty<Boolean>(settings.pref.getBoolean(name, default)) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // ObservableProperty calls this after each assignment, even one that repeats the old
        // value, so each set triggers a flush.
        settings.pref.putBoolean(name, newValue).flush()
    }
}
