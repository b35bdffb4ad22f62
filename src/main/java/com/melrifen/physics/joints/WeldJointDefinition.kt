package com.melrifen.physics.joints

import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef

class WeldJointDefinition : JointDefinition() {

    override fun createJoint(bodyA: Body, bodyB: Body): Joint {
        return WeldJointDef().run {
            this.bodyA = bodyA
            this.bodyB = bodyB
            // Keeps the relative rotation at creation. localAnchorA is bodyB.position minus bodyA.position.
            // localAnchorB is left unset.
            referenceAngle = bodyB.angle - bodyA.angle
            collideConnected = true
            localAnchorA.set(bodyB.position.sub(bodyA.position))
            bodyA.world.createJoint(this)
        }
    }


}
