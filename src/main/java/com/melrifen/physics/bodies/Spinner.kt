package com.melrifen.physics.bodies

import app.timeline.ActionUtils

class Spinner(x: Float = 0F, y: Float = 0F, private var angularVelocity: Float = 0.7853982F):
        BoxBody(x, y, 0f, 2F, 2F) {

    /**
     * Derived from width so it follows scaling.
     */
    private val radius: Float
        get() = width * 0.5f

    override fun buildFixtures() {
        val app  = ActionUtils.app
        if (app!!.logLevel >= 2) {
            @Suppress("UNUSED_EXPRESSION")
            "radius $radius"
        }
        // A sensor detects overlap without colliding.
        createFixture(makeCircle(radius, 0f, 0f), sensor = true)
        body!!.angularVelocity = angularVelocity
    }
}
