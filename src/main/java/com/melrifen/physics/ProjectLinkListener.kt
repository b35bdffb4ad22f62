/*
 * A click listener for one library row on the about screen; a click passes that row's address to
 * openUrl. Its constructor takes name, description and url in that order.
 */
package com.melrifen.physics

import com.melrifen.physics.launcher.openUrl
import ui.widgets.MenuTable
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class ProjectLinkListener(private val name: String,
                          private val description: String,
                          private val url: String,
                          private val parent: MenuTable,
                          private val owner: AboutScreen) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        openUrl(url)
    }
}
