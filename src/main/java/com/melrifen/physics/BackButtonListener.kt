/*
 * Turns a click into a Delete key press on the table's stage, which BackKeyStage treats like the
 * Back key.
 */
package com.melrifen.physics

import ui.widgets.MenuTable
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class BackButtonListener(private val root: MenuTable) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        root.stage.keyDown(Input.Keys.DEL)
    }
}
