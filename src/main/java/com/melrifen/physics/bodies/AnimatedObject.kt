/*
 * Holds a 0..1 progress that draw advances by speed times the real seconds since the previous
 * draw, measured with System.nanoTime. When it reaches 1 (or 0 while falling) it is clamped and
 * the motion stops. Subclasses read it through a fade curve: positive speed fades in, negative
 * fades out.
 */
package com.melrifen.physics.bodies

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Interpolation

@Suppress("PrivatePropertyName", "MemberVisibilityCanBePrivate")
open class AnimatedObject(x: Float=0f, y: Float=0f, angle: Float=0f, w: Float=1f, h: Float=1f,
                      var action: String = "")
    : PhysicsObject(x, y, angle, w, h) {

    @Transient
    private var progress = 1f
    @Transient
    private var alpha = 1f
    @Transient
    var prev = -1L
    @Transient
    var speed = 0f

    val easedProgress: Float
        get() = Interpolation.fade.apply(progress)

    /** The opacity the subclasses draw with: the eased progress. */
    val opacity: Float
        get() = easedProgress

    override fun buildFixtures(){
        val f = makeBox(width, height)
        attachFixture(f, 0f, true)
    }
    override fun draw(batch: Batch, delta: Float) {
        val now = System.nanoTime()
        // E.g. speed -2 with 0.1 s elapsed lowers progress by 0.2, so a full fade out takes 0.5 s.
        progress += speed * ((now - prev) / 1000000000f)
        prev = now
        if (speed > 0) {
            if (progress >= 1f) {
                speed = 0f
                progress = 1f
            }
        } else if (speed < 0) {
            if (progress <= 0f) {
                speed = 0f
                progress = 0f
            }
        }
    }
}
