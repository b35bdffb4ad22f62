/*
 * A click listener that passes a fixed Twitter profile address to openUrl on each click.
 */
package com.melrifen.physics

import com.melrifen.physics.launcher.openUrl
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class TwitterLink : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        openUrl("https://twitter.com/examplestudio")
    }
}
