/*
 * A Box2D contact listener that acts only in beginContact and only when one body is the ball. It
 * sorts the other fixture by its user data and sensor flag: finishing the level, pairing
 * teleports, touching a sensor or a solid hit. It reads and changes shared state on
 * PhysicsGameScreen (loaded, level, tweens, bodies, the star bar) during the world step.
 */
package com.melrifen.physics

import com.melrifen.physics.bodies.FlashingBumper
import com.melrifen.physics.bodies.PhysicsObject
import com.melrifen.physics.bodies.TeleportBall
import com.melrifen.physics.bodies.Whirligig
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Contact
import com.badlogic.gdx.physics.box2d.ContactImpulse
import com.badlogic.gdx.physics.box2d.ContactListener
import com.badlogic.gdx.physics.box2d.Fixture
import com.badlogic.gdx.physics.box2d.Manifold

/**
 * What the ball does when it touches something. Only contacts of a ball count:
 * - the target's inner sensor (the fixture carrying its FlashingBumper) finishes the level, once
 *   per attempt, and flashes the bumper in the colour of the stars won;
 * - a teleport's edge (the fixture carrying its Whirligig) sends the ball to the other teleport;
 * - any other sensor passes the contact to its object's update (a star is collected, a teleport
 *   swooshes);
 * - anything solid counts a ricochet and plays the object's hit sound through its update, louder
 *   the faster the ball meets it; a bumper also flashes.
 */
class GameContactListener(private val game: PhysicsGameScreen) : ContactListener {
    /**
     * Scratch vector reused for every contact, so no allocation per hit.
     */
    private val velocity = Vector2()

    override fun beginContact(contact: Contact) {
        val fixtureA = contact.fixtureA
        val fixtureB = contact.fixtureB
        // The ball's fixture is always passed first; when both bodies are balls, A is taken as the
        // ball.
        when {
            fixtureA.body.userData is TeleportBall -> ballContact(contact, fixtureA, fixtureB)
            fixtureB.body.userData is TeleportBall -> ballContact(contact, fixtureB, fixtureA)
        }
    }

    private fun ballContact(contact: Contact, ball: Fixture, other: Fixture) {
        val ballObject = ball.body.userData as TeleportBall
        // An other body without a PhysicsObject as user data is ignored.
        val otherObject = other.body.userData as? PhysicsObject ?: return
        val data = other.userData
        when {
            // The bumper sensor is tested before the general sensor case, so the target's inner
            // sensor never counts as a plain sensor touch.
            data is FlashingBumper && other.isSensor -> {
                // game.loaded marks the finish; it is set before finishing, so another touch of
                // the sensor in the same attempt does nothing.
                if (!game.loaded) {
                    game.loaded = true
                    // The flash colour index is the star count capped at 3: 5 stars give 3.
                    data.createFlashTween(Math.min(game.ui.starBar.stars, 3), game.tweens)
                    game.level.finishLevel()
                }
            }
            data is Whirligig -> {
                // The exit is the first body whose user data is a Whirligig other than the one
                // touched; with only one teleport there is no exit and the ball is not moved.
                val exit = game.bodies.find { it.userData is Whirligig && it.userData !== data }
                if (exit != null) ballObject.setTeleporters(data, exit.userData as Whirligig)
            }
            other.isSensor -> otherObject.onHit(game, 1f)
            else -> {
                game.level.ricochets++
                // speed at which the two meet, along the contact normal
                velocity.set(ball.body.linearVelocity).sub(other.body.linearVelocity)
                // Relative velocity projected on the contact normal: a ball at (6, 0) hitting a
                // still body with normal (1, 0) meets at 6, giving volume 0.6; 12 or more clamps
                // to 1.
                val speed = Math.abs(velocity.dot(contact.worldManifold.normal))
                otherObject.onHit(game, MathUtils.clamp(speed / HIT_SPEED, 0f, 1f))
                // MathUtils.random(3) picks 0 to 3 inclusive, so a bumper hit flashes in a random
                // colour.
                if (otherObject is FlashingBumper) otherObject.createFlashTween(MathUtils.random(3), game.tweens)
            }
        }
    }

    /**
     * The other callbacks are required by ContactListener but do nothing here.
     */
    override fun endContact(contact: Contact) {}

    override fun preSolve(contact: Contact, oldManifold: Manifold) {}

    override fun postSolve(contact: Contact, impulse: ContactImpulse) {}

    companion object {
        /** Meeting speed at which a hit plays at full volume. */
        const val HIT_SPEED = 10f
    }
}
