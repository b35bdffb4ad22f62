/*
 * Property delegate for a String preference: it reads its start value from settings.pref once,
 * then writes and flushes every assignment back under name.
 */
package com.melrifen.physics

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

@Suppress("SuspiciousVarProperty")
class StringPref(private val settings: GameSettings, private val name: String, default: String):
        ObservableProperty<String>(settings.pref.getString(name, default)) {

    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        settings.pref.putString(name, newValue).flush()
    }
}
