/*
 * A stage that sends Back, Delete and Escape to the about screen's goBack and consumes them; all
 * other keys get normal stage handling.
 */
package com.melrifen.physics

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.utils.viewport.Viewport

class BackKeyStage(private val owner: AboutScreen, viewport: Viewport) : Stage(viewport) {
    override fun keyDown(keycode: Int): Boolean {
        if (keycode == Input.Keys.BACK
                || keycode == Input.Keys.DEL
                || keycode == Input.Keys.ESCAPE) {
            owner.goBack()
            return true
        }
        return super.keyDown(keycode)
    }
}
