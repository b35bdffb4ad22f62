package ui.widgets

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Skin

/**
 * A button showing the images of the skin's image-button style named styleName. The constructor
 * throws when the skin has no such style.
 */
open class SkinImageButton(skin: Skin, styleName: String) : ImageButton(skin, styleName)
