package com.melrifen.physics.input

import com.badlogic.gdx.Gdx
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.Body

/**
 * Override for custom touch interactions.
 */
open class TouchHandler(protected val game: PhysicsGameScreen) : InputAdapter() {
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

    /** The touch position in world coordinates, under the name the handlers hand it on by. */
    val position: Vector2 get() = worldPoint

    /** Applies the current touch position again, as a drag does. */
    fun update() = onDrag()

    override fun toString() = javaClass.simpleName

    /**
     * Stamps the start time in nanoseconds. Subclasses that override this should call super,
     * because hold and tap timing read lastTouchTime.
     */
    open fun onStart() { lastTouchTime = System.nanoTime() }

    open fun onCancel() {}

    open fun onPress() {}

    open fun onRelease() {}

    open fun onDrag() {}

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
    final override fun keyDown(keycode: Int) = false

    /**
     * Fills touchPoint in UI coordinates and worldPoint in world coordinates from one raw screen
     * position, then records pointer and button.
     */
    private fun updateTouch(screenX: Int, screenY: Int, pointer: Int, button: Int) {
        with(touchPoint) {
            screenPoint.set(screenX.toFloat(), screenY.toFloat(), 0f)
            game.ui.viewport.camera.unproject(screenPoint, 0f, 0f, Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
            set(screenPoint.x, screenPoint.y)
        }

        with(worldPoint) {
            val x = screenX.toFloat()
            val y = screenY.toFloat()
            val width = Gdx.graphics.width.toFloat()
            val height = Gdx.graphics.height.toFloat()
            val camera = game.camera
            // Pick ray through the touch point, intersected with the plane z = 0
            val ray = camera.getPickRay(x, y, 0f, 0f, width, height)
            screenPoint.set(ray.direction).scl(camera.position.z / -screenPoint.z).add(camera.position)
            set(screenPoint.x, screenPoint.y)
        }

        // Stored after the conversion so onPress, onRelease and onDrag all see this event's
        // pointer and button.
        this.pointer = pointer
        this.button = button
    }

    final override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        updateTouch(screenX, screenY, pointer, button)
        onPress()
        return false
    }

    final override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        updateTouch(screenX, screenY, pointer, button)
        onRelease()
        return false
    }

    final override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        // This callback carries no button, so the button from the last press or drag is kept.
        updateTouch(screenX, screenY, pointer, this.button)
        onDrag()
        return false
    }
}
