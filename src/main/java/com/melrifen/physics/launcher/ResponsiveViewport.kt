package com.melrifen.physics.launcher

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Application
import com.badlogic.gdx.utils.viewport.ExtendViewport

class ResponsiveViewport private constructor(
        private val ranges: Array<Triple<Int, Float, Float>>
) : ExtendViewport(1f, 1f) {

    /**
     * Rows must stay ordered by falling threshold, because the first match wins. If short side
     * divided by graphics.density is 500, the 480 row is used: 1440 by 1080 in landscape, 1080 by 1440
     * in portrait.
     */
    constructor() : this(
        arrayOf(
             Triple(720, 1600f, 1200f)
            ,Triple(480, 1440f, 1080f)
            ,Triple(360, 1200f, 840f)
            ,Triple(0, 960f, 720f)
        )
    )

    override fun update(screenWidth: Int, screenHeight: Int, centerCamera: Boolean) {
        for (range in ranges) {
            val (minScreenSides, long, short) = range
            val shortSide = Math.min(screenWidth, screenHeight).toFloat()
            if (shortSide / Gdx.graphics.density >= minScreenSides.toFloat()) {
                // Landscape puts the long value in minWorldWidth and the short one in
                // minWorldHeight; portrait swaps them.
                minWorldWidth = if (screenWidth > screenHeight) long else short
                minWorldHeight = if (screenWidth > screenHeight) short else long
                super.update(screenWidth, screenHeight, centerCamera)
                if (Gdx.app.logLevel >= Application.LOG_INFO) {
                    // the message is built but not printed
                    "viewport $range " +
                            "screen: ${this.screenWidth} x ${this.screenHeight} " +
                            "world: $worldWidth x $worldHeight"
                }
                return
            }
        }
        // The threshold 0 row matches any ratio of zero or more, so this is reached only below
        // that.
        throw NoSuchElementException("Array contains no element matching the predicate.")
    }
}
