/*
 * Draws a text string centred at x, y in the skin's default font, fading its alpha with the
 * inherited progress.
 */
package com.melrifen.physics.bodies

import ui.widgets.SkinHolder
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.utils.Align

class TextLabel private constructor(
    private var text: String, x: Float=0f, y: Float=0f, angle: Float=0f, w: Float=1f, h: Float=1f,
    private var color: Color = Color(0f, 0f, 0f, 0.5f)


):AnimatedObject(x, y, angle, w, h ) {
    constructor() :this("")
    @Transient
    private val font = SkinHolder.skin().get("default-font", BitmapFont::class.java)

    override fun draw(batch: Batch, delta: Float) {
        super.draw(batch, delta)
        // Alpha is the colour's alpha times easedProgress, so the default 0.5 alpha at eased 0.5
        // draws at 0.25.
        font.setColor(color.r, color.g, color.b, color.a * easedProgress)
        with(font){
            val oldScaleX = scaleX
            data.setScale(0.008f)
            draw(batch, text, x, y, 0f, Align.center,
                false)
            // Both axes are reset to the old X scale, so later users of this font are not left at
            // 0.008.
            data.setScale(oldScaleX)
        }
    }
}
