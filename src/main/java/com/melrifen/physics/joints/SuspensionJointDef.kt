/*
 * Creates a Box2D wheel joint along axis, with damping and motor settings taken from its fields.
 * The no-argument constructor gives axis (1, 0), no torque or speed, and a damping ratio of 0.7.
 */
package com.melrifen.physics.joints

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef

class SuspensionJointDef private constructor(
    private var axis: Vector2, private var torque: Float,
    private var speed: Float, private var damping: Float)
    : JointDefinition(){

    override fun createJoint(bodyA: Body, bodyB: Body): Joint {
        return WheelJointDef().run {
            this.bodyA = bodyA
            this.bodyB = bodyB
            localAxisA.set(axis)
            localAnchorA.set(anchorA)
            localAnchorB.set(anchorB)
            if (motorSpeed != 0f || torque != 0f) {
                enableMotor = true
            }
            // Torque, speed and damping are copied unconditionally, so they are in place whenever
            // the motor is enabled.
            maxMotorTorque = torque
            motorSpeed = speed
            dampingRatio = damping
            bodyA.world.createJoint(this)
        }
    }

    /*
     * Overloaded constructor
     */
    constructor() : this(Vector2(1f, 0f), 0f, 0f, 0.7f)
}
