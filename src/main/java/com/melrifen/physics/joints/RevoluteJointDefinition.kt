/*
 * Creates a Box2D revolute joint at the two local anchors, with the connected bodies colliding and
 * a motor only when torque is non-zero.
 */
package com.melrifen.physics.joints

import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef

class RevoluteJointDefinition private constructor(
    private val speed: Float, private val torque: Float)
    : JointDefinition() {

    override fun createJoint(bodyA: Body, bodyB: Body): Joint {
        return RevoluteJointDef().run {
            this.bodyA = bodyA
            this.bodyB = bodyB
            referenceAngle = bodyA.angle - bodyB.angle
            collideConnected = true
            localAnchorA.set(anchorA)
            localAnchorB.set(anchorB)
            // Zero torque, as the no-argument constructor gives, leaves the motor off; otherwise
            // the motor drives at speed up to torque.
            if (torque != 0f) {
                enableMotor = true
                motorSpeed = speed
                maxMotorTorque = torque
            }
            bodyA.world.createJoint(this)
        }
    }

    constructor() : this(0f, 0f)
}
