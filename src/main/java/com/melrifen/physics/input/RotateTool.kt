/*
 * Rotates a grabbed body about body.position while the game is paused. startRotate stores the
 * body's angle and the direction from the touch to body.position. Each drag turns the body by how
 * far that direction has swung since the grab. Release either applies the move, snaps it and
 * unpauses before returning to the drag controller, or, on a quick tap, passes to the remove
 * handler.
 */
package com.melrifen.physics.input

import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.Body

class RotateTool(game: PhysicsGameScreen) : TouchHandler(game), BodyTouchListener {

    private lateinit var body: Body

    private var bodyAngle: Float = 0.toFloat()
    private var touchAngle: Float = 0.toFloat()

    private val offset = Vector2()
    private val snapStepDegrees = 15

    override fun attachBody(point: Vector2, body: Body?): TouchHandler = startRotate(point, body)

    fun startRotate(point: Vector2, body: Body?): RotateTool {
        this.body = body!!

        offset.set(this.body.position).sub(point)
        this.bodyAngle = this.body.angle
        // touchAngle is in radians like body.angle, so onDrag can add the difference directly.
        this.touchAngle = MathUtils.atan2(offset.y, offset.x)

        game.setState(this)
        return this
    }

    override fun onDrag() {
        offset.set(body.position).sub(worldPoint)
        // The new angle is bodyAngle plus the change in MathUtils.atan2(offset.y, offset.x) since the grab.
        ObjectList.getBaseObject(body)
                .setAngle(bodyAngle - touchAngle + MathUtils.atan2(offset.y, offset.x))
    }

    override fun onRelease() {
        // Lifting within 200 ms hands over to the remove handler without applying this move.
        if (System.nanoTime() - lastTouchTime < 200000000L) {
            game.controller.removeHandler.activate()
        } else {
            onDrag()

            // snap to whole steps once the body was turned far enough
            if (Math.abs(body.angle - bodyAngle) > 0.1308997f) {
                // Example: 0.9 rad is about 51.6 degrees; 51.6 / 15 rounds to 3, giving 45
                // degrees. The 0.1308997 rad threshold, about 7.5 degrees, is measured from the
                // grab angle.
                val snapAngle = Math.round(body.angle * MathUtils.radiansToDegrees / snapStepDegrees)
                ObjectList.getBaseObject(body)
                        .setAngle(snapAngle * snapStepDegrees * MathUtils.degreesToRadians)
            }

            // Only this path unpauses; the quick-tap path leaves the game paused.
            game.setPaused(false)
            game.controller.dragController.activate()
        }
    }

    override fun onStart() {
        super.onStart()
        game.setPaused(true)
    }
}
