package com.melrifen.physics.input

import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.utils.Array

class ScaleTool(game: PhysicsGameScreen) : TouchHandler(game), BodyTouchListener {

    internal var initialLength: Float = 0.toFloat()
    internal var targetLength: Float = 0.toFloat()
    internal var steps: Int = 0
    internal var currentScale: Float = 1f
    @Transient
    lateinit var body: Body

    /** Distance from the body centre to the touch on the grabbed handle. */
    internal var touchDistance: Float by ::targetLength

    /** Half the body's larger side minus [touchDistance]. */
    internal var sizeOffset: Float by ::initialLength

    /** Index (0 to 3) of the grabbed handle: even ones stretch the width, odd ones the height. */
    internal var handleIndex: Int by ::steps

    internal var scale: Float by ::currentScale

    private var active: Boolean = false
    @Transient
    private val queryResult = Array<Body>(true, 16, Body::class.java)

    override fun onPress() {}

    override fun onRelease() {
        // adjust object scale
        val point = worldPoint.scl(-1f)
        // length is the distance from worldPoint to body.b(). scl and add change the vector from
        // worldPoint in place.
        val length = point.add(body.position).len()
        // For example, initialLength 1, targetLength 1 and length 3 give 2.
        val newScale = (length + initialLength) / (initialLength + targetLength)

        val object1 = ObjectList.getBaseObject(body)
        // stretch gets only the change since the last call, so going from 1.5 to 2 passes 1.333.
        object1.stretch(newScale / currentScale, steps)

        currentScale = newScale
    }

    override fun onHold() {
        // flag all bodies and return to drag mode
        body.world.getBodies(queryResult)
        for (b in queryResult) b.isAwake = true

        game.controller.dragController.activate()
        active = false
    }
}
