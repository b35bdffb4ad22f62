/*
 * Draws a hand sprite that repeatedly slides out from the object's position along its angle, on a
 * sensor box that does not collide. Each draw advances a phase counter that wraps at width, eases
 * it into an offset, and fades the sprite in at the start and out at the end of each pass when
 * width is above 1.
 */
package com.melrifen.physics.bodies

import app.timeline.ActionUtils
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.MathUtils

/**
 * Hand sprite that moves along the object's angle and fades in and out while doing so.
 */
class Hand(
        x: Float = 0f, y: Float = 0f, angle: Float = 0f,
        width: Float = 3f, height: Float = 2f
) : AnimatedObject(x, y, angle, width, height) {

    /**
     * Loop position in the range 0 up to width, carried from frame to frame.
     */
    @Transient private var phase: Float = 0f
    @Transient private var elapsed = 0f
    @Transient private val hand = ActionUtils.sprite("hand", 1.5f)

    /**
     * Length of phase over which the sprite fades in at the start of each pass.
     */
    @Transient private val reveal = .2f
    /**
     * Length of phase over which the sprite fades out before the pass wraps.
     */
    @Transient private val hide = .4f


    override fun buildFixtures() {
        attachFixture(makeBox(width, height) , sensor = true)
    }

    override fun draw(batch: Batch, delta: Float) {
        super.draw(batch, delta)
        // When width is above 1 the phase grows by delta, so a pass takes width seconds. Otherwise
        // it grows at width/2 in the first half of the pass and at width in the second half.
        phase = (this.phase + delta * (if (width > 1f) 1f else if (this.phase < width / 2f) width / 2f else width)) % width
        // For width 3 and phase 1.5, swingIn is applied to 0.5. With width 1 or less the input is
        // doubled.
        val p = Interpolation.swingIn.apply((if (width > 1f) 1f else 2f) * phase / width)
        // The offset is p times width along the object's angle in degrees, so at p = 1 the hand
        // sits one width away from the centre.
        val dx = MathUtils.cosDeg(angle) * p * width
        val dy = p * MathUtils.sinDeg(angle) * width
        // For width 3, a phase of 0.1 gives fade(0.5) here. A phase of 2.8 leaves 0.2 before the
        // wrap, so pout below is also fade(0.5).
        val pin = Interpolation.fade.apply(if (phase > reveal) 1f else phase / reveal)
        val pout = Interpolation.fade.apply(if (width - phase > hide) 1f else (width - phase) / hide)
        // Only widths above 1 get the fade. Smaller widths are drawn at the object's plain
        // opacity.
        hand.setAlpha(opacity * (if (width > 1f) pin * pout else 1f))
        hand.setCenter(x + dx, y + dy)
        hand.draw(batch)
    }


}
