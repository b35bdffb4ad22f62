package com.melrifen.physics.input

import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.utils.Array

class ScaleTool(game: PhysicsGameScreen) : TouchHandler(game), BodyTouchListener {

    /** Half the body's larger side minus [touchDistance]. */
    internal var sizeOffset: Float = 0.toFloat()
    /** Distance from the body centre to the touch on the grabbed handle. */
    internal var touchDistance: Float = 0.toFloat()
    /** Index (0 to 3) of the grabbed handle: even ones stretch the width, odd ones the height. */
    internal var handleIndex: Int = 0
    internal var currentScale: Float = 1f
    @Transient
    lateinit var body: Body

    private var active: Boolean = false
    @Transient
    private val queryResult = Array<Body>(true, 16, Body::class.java)

    override fun onPress() {}

    override fun onDrag() {
        // adjust object scale
        val point = worldPoint.scl(-1f)
        // length is the distance from worldPoint to body.position. scl and add change the vector from
        // worldPoint in place.
        val length = point.add(body.position).len()
        // For example, sizeOffset 1, touchDistance 1 and length 3 give 2.
        val newScale = (length + sizeOffset) / (sizeOffset + touchDistance)

        val baseObject = ObjectList.getBaseObject(body)
        // stretch gets only the change since the last call, so going from 1.5 to 2 passes 1.333.
        baseObject.stretch(newScale / currentScale, handleIndex)

        currentScale = newScale
    }

    override fun onRelease() {
        // flag all bodies and return to drag mode
        body.world.getBodies(queryResult)
        for (b in queryResult) b.isAwake = true

        game.controller.dragController.activate()
        active = false
    }
}
