package ui.widgets

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Skin

/**
 * A button drawn with the skin's button style named styleName; its content is laid out like a
 * table's.
 */
open class SkinButton(skin: Skin, styleName: String) : Button(skin, styleName) {

    /** Adds actor as the next cell of the button's current row. */
    fun <T : Actor> addWidget(actor: T): Cell<T> = add(actor)
}

/** The skinned button under the name the dialogs use. */
typealias StyledButton = SkinButton
