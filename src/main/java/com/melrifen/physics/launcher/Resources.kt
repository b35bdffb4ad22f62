/*
 * Holds copies of the teal and sky colors and a background texture from bg.png, created with
 * linear filtering on first read.
 */
package com.melrifen.physics.launcher

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.Texture.TextureFilter

class Resources {
    val colors = arrayOf(
        Color(Color.TEAL)
        ,Color(Color.SKY)
    )

    val texture by lazy {
        Texture("bg.png").apply {
            setFilter(TextureFilter.Linear, TextureFilter.Linear)
        }
    }
}
