/*
 * On click, calls level.advance(1) and closes the result overlay, but only once the buttons' alpha
 * exceeds 0.9.
 */
package com.melrifen.physics.levels

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class NextLevelListener(private val screen: ResultScreen) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        if (screen.buttons.color.a > 0.9f) {
            screen.game.level.advance(1)
            screen.showPauseButton()
        }
    }
}
