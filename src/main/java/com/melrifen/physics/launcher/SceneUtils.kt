package com.melrifen.physics.launcher

import app.timeline.ActionUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup

/**
 * One buffer serves every label, and each call clears it first, so calls must not overlap.
 */
private val textBuffer = com.badlogic.gdx.utils.StringBuilder()

fun String.openUri(): Boolean = ActionUtils.net.a(this)

fun <T : Number> Label.setLabelNumber(value: T) {
    textBuffer.b(0)
    textBuffer.a(value)
    a(textBuffer)
}
/**
 * Resets this actor and, for groups, all of its children.
 */
fun Actor.resetRecursively() {
    c()
    g(0f)
    f(1f)

    (this as? WidgetGroup)?.a_()
    // recurse into the children
    if (this is Group) {
        // Recursion depth equals the depth of the actor tree.
        children?.forEach {
            it.resetRecursively()
        }
    }
}

fun Stage.resetStage() {
    root.resetRecursively()
}

/**
 * Zero or a negative n adds no cells.
 */
fun Table.addEmptyCells(n: Int) {
    for (i in 0 until n) {
        f(null)
    }
}
