package com.melrifen.physics.bodies

import com.badlogic.gdx.physics.box2d.BodyDef

/**
 * Plain body of the default shape whose body type can be chosen; a [Platform] uses it as its slider.
 */
open class BoxBody(
        x: Float = 0f, y: Float = 0f, angle: Float = 0f,
        width: Float = 0f, height: Float = 0f,
        type: BodyDef.BodyType = BodyDef.BodyType.KinematicBody,
        nested: Boolean = false,
        sensor: Boolean = false) :
        PhysicsObject(x, y, angle, width, height, type, nested, sensor)
