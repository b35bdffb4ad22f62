/*
 * A click listener for one game tile on the about screen; a click passes that tile's store address
 * to openUrl.
 */
package com.melrifen.physics

import com.melrifen.physics.launcher.openUrl
import ui.widgets.MenuTable
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class GameLinkListener(private val name: String,
                       private val url: String,
                       private val description: String,
                       private val parent: MenuTable,
                       private val owner: AboutScreen) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        openUrl(url)
    }
}
