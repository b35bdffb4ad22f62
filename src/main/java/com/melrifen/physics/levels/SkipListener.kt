/*
 * Background tap handler that passes to finishAnimations, which fast-forwards or, once the buttons
 * show, restarts.
 */
package com.melrifen.physics.levels

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class SkipListener(private val screen: ResultScreen) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        screen.finishAnimations()
    }
}
