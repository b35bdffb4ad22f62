package ui.widgets

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin

/**
 * A scroll pane in the skin's scroll-pane style named styleName that lies over the screen; it
 * starts empty and is given its content with setActor.
 */
open class Overlay(skin: Skin, styleName: String) : ScrollPane(null, skin, styleName)
