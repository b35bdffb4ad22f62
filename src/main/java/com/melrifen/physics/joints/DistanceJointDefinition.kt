/*
 * Creates a Box2D distance joint whose rest length is the world distance between the two anchors
 * when the joint is made, so the bodies keep that separation and can still collide with each
 * other.
 */
package com.melrifen.physics.joints

import com.melrifen.physics.bodies.PhysicsObject
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef

class DistanceJointDefinition : JointDefinition() {
    override fun createJoint(bodyA: Body, bodyB: Body): Joint {
        return DistanceJointDef().run {
            this.bodyA = bodyA
            this.bodyB = bodyB
            length = PhysicsObject.scratchVec.set(bodyA.getWorldPoint(anchorA)).dst(bodyB.getWorldPoint(anchorB))
            collideConnected = true
            localAnchorA.set(anchorA)
            localAnchorB.set(anchorB)
            bodyA.world.createJoint(this)
        }
    }

}
