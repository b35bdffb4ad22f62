package com.melrifen.physics.input

import app.timeline.ActionUtils
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.h
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.Body

/**
 * Override for custom touch interactions.
 */
open class TouchHandler(protected val game: PhysicsGameScreen) : h() {
    protected var pointer = 0
    protected var button = 0
    protected var lastTouchTime = 0L

    /** Touch position in UI coordinates */
    protected var touchPoint = Vector2()

    /** Touch position in world coordinates */
    protected val worldPoint = Vector2()

    /**
     * Scratch vector reused by both coordinate conversions on every touch event instead of
     * allocating one per event.
     */
    private val screenPoint = Vector3() // reusable

    override fun toString() = javaClass.simpleName

    /**
     * Stamps the start time in nanoseconds. Subclasses that override this should call super,
     * because hold and tap timing read lastTouchTime.
     */
    open fun onStart() { lastTouchTime = System.nanoTime() }

    open fun onCancel() {}

    open fun onPress() {}

    open fun onHold() {}

    open fun onRelease() {}

    open fun attachBody(touch: Vector2, body: Body?): TouchHandler { return this }

    /**
     * Makes this handler the game's current state and returns it for chaining.
     */
    fun activate(): TouchHandler {
        game.setState(this)
        return this
    }

    /**
     * Key events are always declined, and subclasses cannot change that.
     */
    final override fun a(keycode: Int) = false

    /**
     * Fills touchPoint in UI coordinates and worldPoint in world coordinates from one raw screen
     * position, then records pointer and button.
     */
    private fun updateTouch(screenX: Int, screenY: Int, pointer: Int, button: Int) {
        with(touchPoint) {
            screenPoint.a(screenX.toFloat(), screenY.toFloat(), 0f)
            game.ui.viewport.c.a(screenPoint, 0f, 0f, ActionUtils.graphics.d().toFloat(), ActionUtils.graphics.e().toFloat())
            set(screenPoint.a, screenPoint.b)
        }

        with(worldPoint) {
            val x = screenX.toFloat()
            val y = screenY.toFloat()
            val width = ActionUtils.graphics.d().toFloat()
            val height = ActionUtils.graphics.e().toFloat()
            val camera = game.camera
            // Pick ray through the touch point, intersected with the plane z = 0
            camera.a(camera.m.a.a(x, y, 0f), 0f, 0f, width, height)
            camera.a(camera.m.b.a(x, y, 1f), 0f, 0f, width, height)
            camera.m.b.c(camera.m.a).b()
            screenPoint.a(camera.m.b).a(camera.a_3.c / -screenPoint.c).b(camera.a_3)
            set(screenPoint.a, screenPoint.b)
        }

        // Stored after the conversion so onPress, onHold and onRelease all see this event's
        // pointer and button.
        this.pointer = pointer
        this.button = button
    }

    final override fun a(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        updateTouch(screenX, screenY, pointer, button)
        onPress()
        return false
    }

    final override fun b(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        updateTouch(screenX, screenY, pointer, button)
        onHold()
        return false
    }

    final override fun a(screenX: Int, screenY: Int, pointer: Int): Boolean {
        // This callback carries no button, so the button from the last press or drag is kept.
        updateTouch(screenX, screenY, pointer, this.button)
        onRelease()
        return false
    }
}
