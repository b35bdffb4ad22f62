package com.melrifen.physics.input

import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.utils.Array

class DragTool(game: PhysicsGameScreen) : TouchHandler(game), BodyTouchListener {

    @Transient
    private lateinit var body: Body
    @Transient
    private val grabOffset = Vector2()
    @Transient
    private val queryResult = Array<Body>(true, 16, Body::class.java)
    private val touchPos = Vector2()

    override fun attachBody(point: Vector2, body: Body?): TouchHandler = startDrag(point, body)

    /** Starts dragging the given body to follow the touch point. */
    fun startDrag(point: Vector2, body: Body?): DragTool {
        this.body = body!!
        touchPos.set(point)
        // Offset from the touch to body.position. For example, body.position at (3,2) grabbed at (2,2) gives
        // (1,0), so the body does not jump under the finger.
        grabOffset.set(this.body.position).sub(touchPos)
        game.setState(this)
        return this
    }

    override fun onPress() {
        // second finger: start resizing the body
        if (pointer > 0) game.controller.resizeHandler.startScale(worldPoint, body)
    }

    override fun onDrag() {
        // move the body with the touch, keeping the original grab offset
        ObjectList.getBaseObject(body).takeIf { !it.nested }?.setPosition(
                worldPoint.x + grabOffset.x,
                worldPoint.y + grabOffset.y)
    }

    override fun onRelease() {
        body.world.getBodies(queryResult)
        for (b in queryResult) b.isAwake = true

        // a long press without moving hands the body to the long-press handler
        if (System.nanoTime() - lastTouchTime > 500000000L && touchPos.dst(worldPoint) < 0.2f) {
            game.controller.longPressHandler.attachBody(touchPoint, body)
            return
        }

        // otherwise hand off to drag controller
        game.controller.dragController.activate()
    }
}
