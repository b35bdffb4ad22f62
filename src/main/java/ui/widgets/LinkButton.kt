package ui.widgets

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton

/**
 * A text button showing text in the skin's text-button style named styleName (such as "url",
 * drawn in link colours). What a click opens is left to the listener added to it.
 */
open class LinkButton(text: String, skin: Skin, styleName: String) : TextButton(text, skin, styleName)
