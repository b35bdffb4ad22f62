/*
 * Draws a named sprite over a sensor box, tinted by a color whose alpha is multiplied by the
 * object's opacity. The sprite is looked up by name and fully positioned, sized and rotated on
 * every draw, so changes to name, size, position or angle show up on the next frame.
 */
package com.melrifen.physics.bodies

import app.timeline.ActionUtils
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch

/**
 * Sensor body drawn as a tinted sprite, by default an arrow.
 */
class Picture(
        private var name: String = "arrow",
        x: Float = 0f, y: Float = 0f, angle: Float = 0f,
        width: Float = 2f, height: Float = 2f,
        private var color: Color = Color(1f, 1f, 1f, .85f)): AnimatedObject(x, y, angle, width, height) {

    override fun buildFixtures() {
        attachFixture(makeBox(width, height), sensor = true)
    }

    override fun draw(batch: Batch, delta: Float) {
        super.draw(batch, delta)
        val sprite = ActionUtils.sprite(name)
        // The stored color is left unchanged; opacity only scales the alpha passed to the sprite.
        sprite.setColor(color.r , color.g , color.b , color.a * opacity)
        sprite.setSize(width, height)
        sprite.setCenter(x, y)
        sprite.setRotation(angle)
        // Rotation about the sprite's middle needs the origin at its centre, which depends on the
        // size set above.
        sprite.setOriginCenter()
        sprite.draw(batch)
    }

}
