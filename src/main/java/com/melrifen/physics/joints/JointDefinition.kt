/*
 * Base for joint descriptions that carry an anchor on each body and build a Box2D joint between
 * two given bodies in createJoint.
 */
package com.melrifen.physics.joints

import com.melrifen.physics.bodies.PhysicsObject
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.Joint

/**
 * Implemented as a subclass of PhysicsObject
 */
abstract class JointDefinition(
    var a: String = "",
    var b: String = "",
    var anchorA: Vector2 = Vector2(),
    var anchorB: Vector2 = Vector2()

) : PhysicsObject(0f, 0f, 0f, 0f, 0f, BodyDef.BodyType.KinematicBody, false, true) {

    abstract fun createJoint(bodyA: Body, bodyB: Body): Joint
    /**
     * This override is final and empty, so joint descriptions never get fixtures.
     */
    final override fun buildFixtures(){

    }
}
