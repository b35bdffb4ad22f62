/*
 * Makes a collectible star: a spinning five-point sensor polygon drawn as a glow and a star
 * sprite. A hit while visible raises the screen's star rating and plays a bonus sound whose pitch
 * grows with the rating. It also moves a pooled particle effect to the star, aims the emitter
 * named "star" to match its angle, and hides the star, which blocks further hits and drawing.
 */
package com.melrifen.physics.bodies

import app.timeline.ActionUtils
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.active
import com.melrifen.physics.attached
import com.melrifen.physics.particles
import com.melrifen.physics.setX
import com.melrifen.physics.setY
import com.melrifen.physics.launcher.SoundEffect
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.BodyDef

/**
 * Collectible star. On contact it raises the star rating, plays a sound and spawns a particle burst, then hides.
 */
class Star(x: Float = 0f, y: Float = 0f,var radius: Float = 0.5f) : PhysicsObject(x, y, 0f, 2 * radius, 2 * radius, BodyDef.BodyType.KinematicBody) {

    @Transient private val star = ActionUtils.sprite("star")
    @Transient private val glow = ActionUtils.sprite("glow")

    override fun buildFixtures() {
        // five points of the star outline
        for (i in 0..4) {
            // Points sit 0.4π rad (72°) apart. With sin for x and cos for y, the first point is at
            // (0, radius), straight up.
            val a = i * MathUtils.PI * 0.4f
            // Each point fills two slots, x then y, of the ten-slot shared array.
            vertices[i + i] = MathUtils.sin(a) * radius
            vertices[i + i + 1] = MathUtils.cos(a) * radius
        }
        poly.set(vertices)
        attachFixture(poly, sensor = true)
        // Spins a quarter of π per second, a full turn in 8 s.
        body.angularVelocity = .25f * MathUtils.PI
        setFilter(2, -1)
    }

    override fun draw(batch: Batch, delta: Float) {
        if (!visible) {
            return
        }
        glow.setSize(3f * width, 3f * height)
        glow.setOriginCenter()
        // Alpha varies between 0.25 and 0.75, going through four cycles per turn of the star.
        glow.setAlpha(0.5f + 0.25f * MathUtils.sin(body.angle * 4f))
        glow.setCenter(body.position.x, body.position.y)
        glow.draw(batch)

        star.setSize(width, height)
        star.setOriginCenter()
        star.setRotation(body.angle * MathUtils.radiansToDegrees)
        star.setCenter(body.position.x, body.position.y)
        star.draw(batch)
    }

    override fun onHit(game: PhysicsGameScreen, strength: Float) {
        // Hiding the star at the end of this method makes every later contact return here, so each
        // star is counted once.
        if(!visible)
            return
        // Pitch is based on the rating before the increment below: rating 0 gives 1.0, rating 7
        // gives 1.5.
        val pitch= 1 + game.ui.starRating.rating.toFloat() / 14
        SoundEffect.play(SoundEffect.bonus,pitchScale = pitch)

        val rating = game.ui.starRating
        rating.setRating(rating.rating + 1)
        val explosion = game.particles.obtain()
        val pos = body.position
        val x = pos.x
        val y = pos.y

        // move the effect to the star, carrying along particles of attached emitters
        val emitters = explosion.emitters
        var i = 0
        val n = emitters.size
        while (i < n) {
            val emitter = emitters.get(i)
            // For an attached emitter, the particles already alive are shifted by the same offset
            // as the emitter, so they keep their place relative to it.
            if (emitter.attached) {
                val ox = x - emitter.x
                val oy = y - emitter.y
                val activeSlots = emitter.active
                // This counter only walks the particle slots; the emitter loop uses its own
                // counter.
                var i = 0
                val m = activeSlots.size
                while (i < m) {
                    if (activeSlots[i]) {
                        emitter.particles[i].translate(ox, oy)
                    }
                    i++
                }
            }
            emitter.setX(x)
            emitter.setY(y)
            i++
        }

        // The effect restarts after being moved, so a pooled effect plays from the start at the
        // star's position.
        explosion.reset(true)
        game.particles.pooledEffects.add(explosion)

        // Throws if the effect has no emitter named "star"; the particle effect must include one.
        val starEmitter = explosion.emitters.firstOrNull{ it.name.equals("star") }!!
        val rotation = starEmitter.rotation
        // Both high rotation values are the star's current angle in degrees, and both low values
        // are 120° more.
        rotation.highMin = body.angle * MathUtils.radiansToDegrees
        rotation.highMax = rotation.highMin
        rotation.lowMin = rotation.highMin + 120f
        rotation.lowMax = rotation.lowMin
        visible = false
    }

    companion object {

        /**
         * One buffer serves all stars. Its contents are copied into poly before the fixture is
         * attached, and buildFixtures overwrites it each time.
         */
        private val vertices = FloatArray(10)
    }

}
