/*
 * Draws a rectangular static sensor area as a tinted fill outlined by dashes, rebuilt each frame
 * from the body's current position and angle. The vec field holds each dash's offset from the
 * centre in body-local terms. drawDash draws that dash and its copy reflected through the centre,
 * so each loop covers two opposite edges.
 */
package com.melrifen.physics.bodies

import app.timeline.ActionUtils
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef

class DashedArea(x: Float = 0F, y: Float = 0F, angle: Float = 0F,
                 width: Float = 4F, height: Float = 4F):
    PhysicsObject(x, y, angle, width, height, BodyDef.BodyType.StaticBody) {
    @Transient private val dash = ActionUtils.sprite("area-dash",
        0.5f, 0.1f, Color(0xFF000088.toInt()))
    @Transient private val rect: Sprite = ActionUtils.sprite("solid",
        1f, 1f, Color(0xFFFFFF22.toInt())
    )
    @Transient private val vec = Vector2()

    override fun buildFixtures() {
        // The sensor, with this object as user data, reports contacts without pushing bodies; its
        // first fixture gets mask bits 2 and category -1, which sets every bit.
        createFixture(makePolygon(width, height), sensor = true, userData = this)
        setFilter(2, -1)
    }

    override fun draw(batch: Batch, delta: Float) {
        val position = body.position
        val angle = body.angle
        val dy = height * .5f
        val dx = width * .5f
        rect.setCenter(position.x, position.y)
        rect.setScale(width, height)
        rect.setRotation(body.angle * MathUtils.radiansToDegrees)
        rect.draw(batch)
        dash.setFlip(true, true)
        dash.setRotation(rect.rotation)

        //Horizontal
        val length = width - dash.width + dash.height
        // The run is the edge minus one dash plus the dash height, cut into whole steps near twice
        // a dash width. With a 4-wide area and a 0.5 by 0.1 dash, length 3.6 gives 4 steps of 0.9,
        // so five dashes sit at -1.8 to 1.8.
        val step = length / MathUtils.round(length / (2 * dash.width))
        // Starts at the left end of the top edge, dy above the centre.
        vec[-length / 2] = dy
        for (i in 0 until MathUtils.round(length / step) + 1) {
            drawDash(batch, position, angle)
            vec.x += step
        }

        //Vertical
        dash.setFlip(false, false)
        dash.setRotation(dash.rotation + 90)
        val length2 = height - dash.width + dash.height
        val step2 = length2 / MathUtils.round(length2 / (2 * dash.width))
        vec[dx] = -length2 / 2
        for (i in 0 until MathUtils.round(length2 / step2) + 1) {
            drawDash(batch, position, angle)
            vec.y += step2
        }
    }

    private fun drawDash(batch: Batch, position: Vector2, angle: Float) {
        // The offset's length and angle, plus the body angle, give the world centre. Adding pi
        // places the reflected dash, flipped to face the other way, and the second flip restores
        // the sprite for the next call.
        val dist = vec.len()
        val dashAngle = angle + vec.angleRad()
        dash.setCenter(
            position.x + dist * MathUtils.cos(dashAngle),
            position.y + dist * MathUtils.sin(dashAngle)
        )
        dash.draw(batch)
        dash.flip(true, true)
        dash.setCenter(
            position.x + dist * MathUtils.cos(dashAngle + Math.PI.toFloat()),
            position.y + dist * MathUtils.sin(dashAngle + Math.PI.toFloat())
        )
        dash.draw(batch)
        dash.flip(true, true)
    }
}
