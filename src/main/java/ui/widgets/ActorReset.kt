package ui.widgets

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Table

/**
 * For tables that build their own children: reset(actor) puts an actor just made into the table
 * as the next cell of its current row and returns that cell.
 */
interface ActorReset {
    fun reset(actor: Actor): Any = (this as Table).add(actor)
}
