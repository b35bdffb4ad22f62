package com.melrifen.physics.launcher

import com.badlogic.gdx.Gdx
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

fun String.openUri(): Boolean = Gdx.net.openURI(this)

fun <T : Number> Label.setLabelNumber(value: T) {
    textBuffer.setLength(0)
    textBuffer.append(value)
    setText(textBuffer)
}
/**
 * Resets this actor and, for groups, all of its children.
 */
fun Actor.resetRecursively() {
    clearActions()
    setRotation(0f)
    setScale(1f)

    (this as? WidgetGroup)?.invalidate()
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
 * Adds the actor to the stage and returns the stage, so that several can be added in a row.
 */
operator fun Stage.plus(actor: Actor): Stage {
    addActor(actor)
    return this
}

/**
 * Zero or a negative n adds no cells.
 */
fun Table.addEmptyCells(n: Int) {
    for (i in 0 until n) {
        add<Actor>(null)
    }
}

/** The same as actor.resetRecursively(). */
@JvmName("resetActorRecursively")
fun resetRecursively(actor: Actor) {
    actor.resetRecursively()
}
