/*
 * Creates a Box2D wheel joint at the two local anchors with the connected bodies colliding,
 * leaving axis, motor and damping at the definition's defaults.
 */
package com.melrifen.physics.joints

import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef

class WheelJointDefinition : JointDefinition() {
    override fun createJoint(bodyA: Body, bodyB: Body): Joint {
        return WheelJointDef().run {
            this.bodyA = bodyA
            this.bodyB = bodyB
            collideConnected = true
            localAnchorA.set(anchorA)
            localAnchorB.set(anchorB)
            bodyA.world.createJoint(this)
        }
    }

}
