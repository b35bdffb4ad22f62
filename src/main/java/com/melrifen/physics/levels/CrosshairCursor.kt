/*
 * Draws a grid of small crosses, one per whole world unit, centred on the world origin. One shared
 * sprite is resized and re-centred for each bar, so a frame draws two bars for every grid point.
 * The screen changes width, height and aspect between frames, and draw reads them fresh each time.
 */
package com.melrifen.physics.levels

import app.timeline.ActionUtils
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch

/**
 * The level editor's guide: a small cross at every whole world unit over the visible part of the
 * world, centred on the origin the camera looks at, so objects can be lined up. [width] is the
 * number of columns; on every resize the screen sets the aspect ratio and the rows that fill the
 * screen at that ratio in [height].
 */
class CrosshairCursor {
    /** Columns of crosses, one world unit apart. */
    var width = 12

    /** Rows of crosses, one world unit apart. */
    var height = 22

    /** The screen's width divided by its height. */
    var aspect = 0.5625f

    /**
     * A 1×1 solid sprite tinted 30% black, which every bar of every cross reuses.
     */
    private val cross = ActionUtils.sprite("solid", 1f, 1f, Color(0f, 0f, 0f, 0.3f))

    fun draw(batch: Batch) {
        // The inclusive ranges draw width + 1 columns from -width/2 to +width/2. For width 12 that
        // is x = -6..6, thirteen columns; an odd width gives half-unit positions.
        for (column in 0..width) {
            val x = column - width / 2f
            for (row in 0..height) {
                val y = row - height / 2f
                // setCenter places the sprite from its current size, so it must follow setSize. It
                // is called again after the sprite turns vertical.
                cross.setSize(ARM, THICKNESS)
                cross.setCenter(x, y)
                cross.draw(batch)
                cross.setSize(THICKNESS, ARM)
                cross.setCenter(x, y)
                cross.draw(batch)
            }
        }
    }

    companion object {
        /** Length of each bar of a cross, in world units. */
        const val ARM = 0.3f
        /**
         * Thickness of each bar, in world units.
         */
        const val THICKNESS = 0.04f
    }
}
