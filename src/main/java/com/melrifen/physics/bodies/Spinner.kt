/*
 * The only fixture is a sensor circle of half the width, 1 on the default 2 by 2 size. The body is
 * set spinning at the constructor's angular velocity, in radians per second, as soon as it is
 * built.
 */
package com.melrifen.physics.bodies

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Application

class Spinner(x: Float = 0F, y: Float = 0F, private var angularVelocity: Float = 0.7853982F):
        BoxBody(x, y, 0f, 2F, 2F) {

    private val radius: Float
        get() = width * 0.5f

    override fun buildFixtures() {
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            @Suppress("UNUSED_EXPRESSION")
            "radius $radius"
        }
        createFixture(makeCircle(radius, 0f, 0f), sensor = true)
        body.angularVelocity = angularVelocity
    }
}
