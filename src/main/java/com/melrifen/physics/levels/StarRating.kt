/*
 * Shows a rating of up to three stars as filled images layered over empty outlines. The
 * constructor builds two rows of three images in one stack, with the outlines below and the filled
 * stars above, and then applies the starting count. setRating clamps the stored count and calls
 * updateStars. updateStars hides filled stars above the rating and flips in any newly lit star
 * while its outline squashes and reopens.
 */
package com.melrifen.physics.levels

import app.timeline.ActionUtils
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import ui.widgets.SkinHolder
import ui.widgets.StarStack
import ui.widgets.StyledTable

/**
 * time is the length of one flip, split into two equal halves.
 */
internal class StarRating(var count: Int = 0, private val max: Int = 3, private val time: Float = 0.5f) {
    internal val root: StyledTable
    private val interpolation: Interpolation = Interpolation.pow2

    /**
     * The filled stars, one per index, drawn over contours.
     */
    private lateinit var stars: Table
    private lateinit var contours: Table

    init {
        root = StyledTable(SkinHolder.skin)
        root.padBottom(8f)

        val starRoot = StarStack()
        root.add(starRoot)

        val contour = StyledTable(SkinHolder.skin)
        starRoot.add(contour)

        for (n in 0..2) {
            val outline = Image(SkinHolder.skin.getDrawable("star-empty"))
            contour.add(outline)
            outline.setOrigin(Align.center)
        }

        contours = contour

        val ratingRoot = StyledTable(SkinHolder.skin)
        starRoot.add(ratingRoot)
        for (n in 0..2) {
            val image = Image(SkinHolder.skin.getDrawable("star-small"))
            ratingRoot.add(image)
            image.setOrigin(Align.center)
        }

        stars = ratingRoot
        // New images start visible, so with count 2, stars 1 and 2 stay as they are without a flip
        // and star 3 is hidden.
        updateStars(count)
    }

    /**
     * The number of lit stars, under the name it is also read by.
     */
    val rating: Int
        get() = count

    /** Set the number of fully-lit stars.  */
    fun setRating(n: Int): Int {
        // Out-of-range input is pinned to the nearest bound: −2 stores 0 and 5 stores max.
        count = if (n < 0 || max < n) {
            if (n < 0) 0 else max
        } else n
        updateStars(n)
        return n
    }

    /** Synchronize star appearance with the given rating.  */
    private fun updateStars(n: Int) {
        // Only stars turning from hidden to lit are animated; stars already lit are left alone,
        // and any star above n has its flip cancelled and disappears at once.
        for (i in 1..3) {
            val star = stars.children[i - 1] as Image
            val contour = contours.children[i - 1] as Image
            if (i <= n) {
                if (!star.isVisible) {
                    star.isVisible = true
                    // Flip the star in by scaling it up horizontally.
                    ActionUtils.addAction(
                        ActionUtils.addAction(
                            star,
                            Actions.scaleTo(0f, 1f)
                        ),
                        Actions.delay(
                            time / 2, Actions.scaleTo(1f, 1f, time / 2, interpolation)
                        )
                    )
                    // The outline narrows to nothing in the first half while the star is still
                    // flat, then both widen together in the second half; with time 0.5, each half
                    // lasts 0.25 s.
                    ActionUtils.addAction(
                        contour,
                        Actions.sequence(
                            Actions.scaleTo(0f, 1f, time / 2, interpolation),
                            Actions.scaleTo(1f, 1f, time / 2, interpolation)
                        )
                    )
                }
            } else {
                star.clearActions()
                star.isVisible = false
            }
        }
    }
}
