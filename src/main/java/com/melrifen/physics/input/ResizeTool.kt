/*
 * Resizes a grabbed body uniformly while the game is paused. startScale records how far from
 * body.position the touch landed. Each drag rescales the body by comparing the new distance with
 * that one. On release, a quick tap switches to the remove handler; otherwise the size is
 * finalised and the drag controller takes over.
 */
package com.melrifen.physics.input

import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body

class ResizeTool(game: PhysicsGameScreen) : TouchHandler(game), BodyTouchListener {

    private lateinit var body: Body
    private var radius: Float = 0.toFloat()
    private var baseRadius: Float = 0.toFloat()
    private val history = FloatArray(32)

    private val scratch = Vector2()
    private var currentScale: Float = 1f

    override fun attachBody(point: Vector2, body: Body?): TouchHandler = startScale(point, body)

    fun startScale(point: Vector2, body: Body?): ResizeTool {
        this.body = body!!
        // radius is the grab distance from body.position, and the scale is measured against it.
        radius = Vector2.len(this.body.position.x - point.x, this.body.position.y - point.y)
        // baseRadius + radius equals half the larger side, so newScale is 1 whenever the touch is
        // back at the grab distance.
        baseRadius = Math.max(ObjectList.getBaseObject(this.body).width,
                ObjectList.getBaseObject(this.body).height) / 2 - radius
        currentScale = 1f
        game.setState(this)
        return this
    }

    override fun onDrag() {
        // adjust object scale
        val point = worldPoint.scl(-1f)
        val length = point.add(body.position).len()
        // Example: half side 2 and grab distance 1 give baseRadius 1; dragging to distance 3 gives
        // (3+1)/(1+1) = 2.
        val newScale = (length + baseRadius) / (baseRadius + radius)
        // Passing the ratio to the previous scale makes successive drags compound to newScale
        // overall.
        ObjectList.getBaseObject(body).scaleUniform(newScale / currentScale)
        currentScale = newScale
    }

    override fun onRelease() {
        // a quick touch switches to the remove handler, otherwise finish resizing and return to drag mode
        if (System.nanoTime() - lastTouchTime < 200000000L) {
            game.controller.removeHandler.activate()
        } else {
            // Reapplies the scale at the release point before handing back.
            onDrag()
            game.controller.dragController.activate()
        }
    }

    override fun onStart() {
        super.onStart()
        game.setPaused(true)
    }
}
