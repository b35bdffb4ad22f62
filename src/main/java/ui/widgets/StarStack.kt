package ui.widgets

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Stack

/**
 * Lays its children over one another, each sized to the whole stack, the first added at the
 * bottom: a star under its gleam, a ball under its gloss.
 */
open class StarStack : Stack() {

    /** Adds actor on top of the children added before. */
    fun addWidget(actor: Actor) = add(actor)
}

/** The stack under the name the main menu uses. */
typealias PlainTable = StarStack
