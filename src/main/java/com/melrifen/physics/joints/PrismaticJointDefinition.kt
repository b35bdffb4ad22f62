package com.melrifen.physics.joints

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef

class PrismaticJointDefinition private constructor(private var axis: Vector2) : JointDefinition() {

    override fun createJoint(bodyA: Body, bodyB: Body): Joint {
        return PrismaticJointDef().run {
            this.bodyA = bodyA
            this.bodyB = bodyB
            localAxisA.set(axis) // axis of translation
            localAnchorA.set(anchorA)
            localAnchorB.set(anchorB)
            // The reference angle is bodyB minus bodyA, taken at creation. collideConnected is
            // left at its default, false.
            referenceAngle = bodyB.angle - bodyA.angle
            bodyA.world.createJoint(this)
        }
    }

    /**
     * The default axis is (1, 0).
     */
    constructor() : this(Vector2(1f, 0f))
}
