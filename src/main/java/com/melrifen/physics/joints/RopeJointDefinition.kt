/*
 * Creates a Box2D rope joint between the two local anchors whose maximum length is their world
 * distance at creation, so the bodies can move closer but not further apart than they started.
 */
package com.melrifen.physics.joints

import com.melrifen.physics.bodies.PhysicsObject
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef

class RopeJointDefinition : JointDefinition() {
    override fun createJoint(bodyA: Body, bodyB: Body): Joint {
        return RopeJointDef().run {
            localAnchorA.set(0f, 0f)
            localAnchorB.set(0f, 0f)
            this.bodyA = bodyA
            this.bodyB = bodyB
            maxLength = PhysicsObject.scratchVec.set(bodyA.getWorldPoint(anchorA)).dst(bodyB.getWorldPoint(anchorB))
            collideConnected = true
            localAnchorA.set(anchorA)
            localAnchorB.set(anchorB)
            bodyA.world.createJoint(this)
        }
    }

}
