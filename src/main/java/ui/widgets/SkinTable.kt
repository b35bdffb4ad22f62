/*
 * A Table built with a given skin. Its second constructor makes a table act as a button by taking
 * a button style's background and accepting touches over its whole area.
 */
package ui.widgets

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table

/**
 * A table built with the game's skin, so its labels and drawables are looked up in it.
 */
open class SkinTable(skin: Skin) : Table(skin) {

    /**
     * A table that stands in for a button: it draws the up drawable of the button style named
     * styleName as its background and takes touches over its whole area, so a click listener
     * added to it hears clicks between its children too.
     */
    constructor(skin: Skin, styleName: String) : this(skin) {
        // skin.get throws when the skin has no ButtonStyle of that name. Only the up drawable is
        // used, so the background does not change when pressed.
        background = skin.get(styleName, Button.ButtonStyle::class.java).up
        // A Table otherwise passes touches only to its children, so gaps between them would not
        // register clicks.
        touchable = Touchable.enabled
    }

    /** Adds actor as the next cell of the current row. */
    fun <T : Actor> addWidget(actor: T): Cell<T> = add(actor)
}

/** The skinned table under the name some screens use. */
typealias StyledTable = SkinTable

/** The skinned table under the name the about screen and its listeners use. */
typealias MenuTable = SkinTable
