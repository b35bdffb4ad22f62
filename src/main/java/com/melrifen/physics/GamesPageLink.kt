/*
 * A click listener on the about screen's credit link button that passes a fixed games page address
 * to openUrl.
 */
package com.melrifen.physics

import com.melrifen.physics.launcher.openUrl
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class GamesPageLink : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        openUrl("https://www.studio.example/p/games.html")
    }
}
