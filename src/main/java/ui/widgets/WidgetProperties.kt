/*
 * Adds readable fillParent and visible properties to actors. Because libGDX keeps the fill-parent
 * flag private, the setter records each value in a side set that the getter checks.
 */
package ui.widgets

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import java.util.Collections
import java.util.WeakHashMap

/**
 * Weak keys, so recording a widget here does not keep it alive after it leaves the UI.
 */
private val fillingParent = Collections.newSetFromMap(WeakHashMap<WidgetGroup, Boolean>())

/**
 * Whether the widget takes the size of its parent, or of the stage at the root, as setFillParent
 * sets it. libGDX keeps the flag private, so the value set is kept here for reading.
 */
var WidgetGroup.fillParent: Boolean
    get() = this in fillingParent
    set(value) {
        setFillParent(value)
        // The flag is recorded only for widgets set through this property; a direct setFillParent
        // call leaves the getter reading false.
        if (value) fillingParent.add(this) else fillingParent.remove(this)
    }

/**
 * Whether the actor is drawn and takes touches, as isVisible.
 */
var Actor.visible: Boolean
    get() = isVisible
    set(value) {
        isVisible = value
    }
