/*
 * Routes restart clicks to finishAnimations, which restarts only once the buttons show and
 * otherwise may fast-forward.
 */
package com.melrifen.physics.levels

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class RestartListener(private val screen: ResultScreen) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        screen.finishAnimations()
    }
}
