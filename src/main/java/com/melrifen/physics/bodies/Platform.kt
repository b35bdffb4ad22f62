/*
 * Builds a compound body: the platform itself, a dynamic slider box at its end joined by a
 * prismatic joint, and a spinning circle joined to the slider by a wheel joint. addToWorld creates
 * the two extra bodies and the joints. After that, moving, rotating, stretching or scaling the
 * platform also updates both extra bodies, and stretching rebuilds the joints. The lateinit fields
 * exist only after addToWorld, so calling any of those overrides before it throws.
 */
package com.melrifen.physics.bodies

import com.melrifen.physics.ObjectList.Companion.addObject
import com.melrifen.physics.ObjectList.Companion.destroyJoint
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.Shape
import com.badlogic.gdx.physics.box2d.World
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef
import com.badlogic.gdx.physics.box2d.joints.WheelJoint
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef

/**
 * Platform with a slider body at its end, joined to it by a prismatic joint, and a spinning circle
 * joined to the slider by a wheel joint.
 */
class Platform(
        x: Float = 0f, y: Float = 0f, angle: Float = 0f,
        width: Float = 6f, height: Float = 1f, sensor: Boolean = true
) : PhysicsObject(x, y, angle, width, height, sensor = sensor) {

    /**
     * Created in addToWorld; its angular velocity is set from the platform height.
     */
    @Transient lateinit var rotor: PhysicsObject
    @Transient lateinit var container: BoxBody

    @Transient lateinit var jointY: WheelJoint
    @Transient lateinit var jointX: PrismaticJoint


    override fun buildFixtures() {
        super.buildFixtures()
    }

    override fun addToWorld(world: World) {
        super.addToWorld(world)
        setFilter(0, -1)
        // Offset from the platform centre to its end: half the width along the platform angle in
        // degrees.
        scratchVecB.set(width / 2f, 0f).rotate(angle)

        // slider body at the platform's end
        container = BoxBody(x + scratchVecB.x, y + scratchVecB.y, angle = angle, width = 1f, height = 1f, type = BodyDef.BodyType.DynamicBody,  nested = true, sensor = true)
        addObject(world,container)
        container.setFilter(0, -1)

        // spinning circle held by the slider
        rotor= PhysicsObject(x,y,angle,height,height, nested = true, sensor = true, shapeType = Shape.Type.Circle)
        addObject(world,rotor)
        // For height 1 this is about 0.52 rad/s, a full turn in 12 s; for height 6 it is PI rad/s.
        rotor.body.angularVelocity = height * MathUtils.PI / 6f // speed scales with height
        rotor.setFilter(0, -1)

        // Joints are created last because they need the bodies of both the container and the
        // rotor.
        createJoints()
    }

    override fun scaleUniform(f: Float) {
        super.scaleUniform(f)
        // Height has just been scaled, so for example doubling a height of 1 doubles the speed to
        // PI/3.
        rotor.body.angularVelocity = height * MathUtils.PI / 6f // speed is directly tied with height, which is scaled.
    }

    override fun stretch(scale: Float, edge: Int) {
        super.stretch(scale, edge)
        scratchVecB.set(width / 2f, 0f).rotate(angle)
        // New end point in world space, taken after super.stretch has changed width.
        scratchVecB.add(body.position)
        container.setPosition(scratchVecB.x, scratchVecB.y)
        // The old joints are destroyed and rebuilt so that they match the new container position
        // and width.
        destroyJoint(jointX)
        destroyJoint(jointY)
        createJoints()

    }

    override fun setPosition(x: Float, y: Float) {
        // The offset must be measured before super moves the body, because it is taken from the
        // current body position.
        scratchVecB.set(x, y).sub(body.position)
        container.translate(scratchVecB)
        rotor.translate(scratchVecB)
        super.setPosition(x, y)
    }

    override fun setAngle(a: Float) {
        super.setAngle(a)
        rotor.setAngle(a)
        container.setAngle(a)
        // The container is moved back to the platform end after the rotation.
        scratchVecB.set(width / 2f, 0f).rotateRad(a).add(body.position)
        container.setPosition(scratchVecB.x, scratchVecB.y)
    }

    /**
     * Always 1, so the scale ratio passed in does not change this platform's scale factor.
     */
    override fun getScaleFactor(ratio: Float): Float {
        return 1f
    }

    private fun createJoints() {
        val b1 = body
        val b2 = container.body
        // No axis or anchors are set, so the prismatic joint keeps the definition's defaults.
        val def = PrismaticJointDef()
        def.bodyA = b1
        def.bodyB = b2
        jointX = b1.world.createJoint(def) as PrismaticJoint
        val b3 = container.body
        val b4 = rotor.body
        val wheelDef = WheelJointDef()
        wheelDef.bodyA = b3
        wheelDef.bodyB = b4
        // The wheel axis points along the container's local y, so the rotor can move on that axis
        // relative to the slider and spin freely.
        wheelDef.localAxisA.set(0f, 1f)
        wheelDef.localAnchorB.set(this.width / 2f, 0f)
        jointY = b3.world.createJoint(wheelDef) as WheelJoint
    }

}
