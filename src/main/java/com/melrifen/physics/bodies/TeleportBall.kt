/*
 * A small dynamic ball launched by an impulse when its fixtures are built. After setTeleporters
 * marks a pair of Whirligigs, the next syncModel call moves it from the first to the second, then
 * places its model. Both whirligigs must have bodies by then.
 */
package com.melrifen.physics.bodies

import com.melrifen.physics.launcher.PhysicsGame
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef

class TeleportBall constructor(
    x: Float = 0F, y: Float = 0F,
    force: Vector2 = defaultForce,
    radius: Float = 0.25f
): PhysicsObject(x, y, MathUtils.random(360f),
     radius * 2,
     radius * 2, BodyDef.BodyType.DynamicBody, density = 0.05F,
    modelInstance = ModelInstance(PhysicsGame.assets.ballModel.get())) {
    private var teleport1: Whirligig? = null
    private var teleport2: Whirligig? = null
    private var teleport = false
    var teleportVelocity = Vector2()
    var teleportPos = Vector2()
    var teleportAngle = 0.0f
    private var stop = 0
    private var radius = radius
    private val impulse = Vector2(force)

    override fun buildFixtures() {
        // Restitution 0.84 also sets the speed the ball keeps after a teleport, and bullet mode
        // gives this fast body continuous collision.
        createFixture(makeCircle(width / 2f, 0f, 0f),
            density, false, this, 0.84f)
        body.applyLinearImpulse(impulse, body.position, true)
        body.angularDamping = .1f
        body.isBullet = true
        setFilter(3, -1)
    }

    fun setTeleporters(teleport1: Whirligig, teleport2: Whirligig) {
        this.teleport1 = teleport1
        this.teleport2 = teleport2
        visible = true
    }

    override fun syncModel(modelInstance: ModelInstance, delta: Float) {
        if (teleport1 != null && teleport2 != null) {
            val angle1 = teleport1!!.body.angle
            val angle2 = teleport2!!.body.angle
            val deltaAngle = angle2 - angle1
            val p1 = teleport1!!.body.position
            val p2 = teleport2!!.body.position
            var v = body.linearVelocity.rotateRad(deltaAngle)
            // Position relative to the first whirligig and velocity both turn by the angle
            // difference and attach to the second. With angles 0 and pi/2, a ball 1 right of the
            // first, moving right, ends 1 above the second, moving up.
            val pos = body.position.sub(p1).rotateRad(deltaAngle).add(p2)
            body.setTransform(pos, body.angle + deltaAngle)
            // Speed is multiplied by restitution squared, about 0.71 for 0.84.
            v = v.scl(body.fixtureList[0].restitution * body.fixtureList[0].restitution )
            body.linearVelocity = v
            // Clearing the pair makes each setTeleporters call move the ball once.
            teleport1 = null
            teleport2 = null
        }
        val p = body.position
        modelInstance.transform
            .setToTranslation(p.x, p.y, 0f)
            .rotate(0f, 0f, 1f, body.angle * MathUtils.radiansToDegrees)
            .rotate(0f, 1f, 0f, body.angle * MathUtils.radiansToDegrees * .1f)
            .scale(width, width, width)
    }

    companion object {
        private val defaultForce = Vector2()
    }

    init {
        // pi r² times density is the circle's mass in Box2D, so the impulse changes velocity by
        // about force. The default force is a shared zero vector copied into impulse, so it gives
        // no push.
        impulse.scl(MathUtils.PI * radius * radius * density)
    }
}
