/*
 * Keeps one body selected, surrounds it with four handle fixtures and passes each press, drag and
 * release to the tool that fits it. startDrag or attachBody must run first, because it sets the
 * lateinit body and makes this handler the game state. onStart then adds the handles, or on a
 * third quick start destroys the body. Handle fixtures are recognised only by their Int user data,
 * in onPress and in removeHandleFixtures alike.
 */
package com.melrifen.physics.input

import com.badlogic.gdx.Gdx
import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.Application
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.Body

/**
 * Displays and controls handles around a selected body.
 */
class DragController(game: PhysicsGameScreen) : TouchHandler(game), BodyTouchListener {
    /**
     * Counts starts that each follow the previous one within 200 ms and resets to 0 otherwise, so
     * the third quick start in a row makes it 2.
     */
    private var tapCount = 0
    private var lastTapTime = -1L

    /** The actually selected body to be scaled */
    private lateinit var body: Body

    /** Constant offset between body center and touch point */
    private val touchOffset = Vector2()

    override fun attachBody(touch: Vector2, body: Body?): TouchHandler = startDrag(touch, body)

    fun startDrag(touch: Vector2, body: Body?): DragController {
        this.body = body!!

        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            ObjectList.getBaseObject(this.body).toString()
        }
        // Body position minus touch point, e.g. a body at (3, 2) touched at (2.5, 2) gives (0.5,
        // 0).
        touchOffset.set(this.body.position).sub(touch)
        game.setState(this)

        return this
    }

    /**
     * Button 0 hands the drag to the move tool and any other button to the resize tool; the
     * current point is then applied to game.state at once rather than waiting for the next drag
     * event.
     */
    override fun onDrag() {
        if (button == 0)
            game.controller.moveHandler.startDrag(worldPoint, body)
        else
            game.controller.resizeHandler.startScale(worldPoint, body)
        game.state.position.set(worldPoint)
        game.state.update()
    }

    override fun onPress() {
        val fixture = ObjectList.queryFixture(game.world, worldPoint, 0.1f)
        val hitBody = fixture?.body
        when {
            hitBody == body -> when {
                // Handle fixtures carry Int user data (0 to 3, set in onStart). Touching one hands
                // the body to scaleHandler. For a 4 x 2 body touched 1.5 from its center,
                // sizeOffset = 4 / 2 - 1.5 = 0.5.
                fixture?.userData is Int -> {
                    if (Gdx.app.logLevel >= Application.LOG_INFO) {
                        fixture.userData
                    }
                    val index = (fixture.userData as Int)
                    val scaleTool = game.controller.scaleHandler
                    scaleTool.body = body
                    // Straight-line distance from the body center to the touch, e.g. center (0, 0)
                    // and touch (0.9, 1.2) give 1.5.
                    scaleTool.touchDistance = Vector2.len(scaleTool.body.position.x - worldPoint.x, scaleTool.body.position.y - worldPoint.y)
                    scaleTool.sizeOffset = Math.max(ObjectList.getBaseObject(scaleTool.body).width, ObjectList.getBaseObject(scaleTool.body).height) / 2f - scaleTool.touchDistance
                    scaleTool.currentScale = 1f
                    scaleTool.activate()
                    scaleTool.handleIndex = index
                }
                button == 0 -> game.controller.moveHandler.startDrag(worldPoint, body)
                else -> game.controller.resizeHandler.startScale(worldPoint, body)
            }
            hitBody == null -> {
                // Touching empty space rotates the selected body instead of deselecting it.
                game.controller.rotateHandler.startRotate(worldPoint, body)
            }
            else -> {
                removeHandleFixtures()
                startDrag(worldPoint, hitBody)
            }
        }
    }

    override fun onRelease() {
        // 500000000 ns is half a second, counted from the time onStart stored.
        if (System.nanoTime() - lastTouchTime > 500000000L)
            game.controller.longPressHandler.attachBody(touchPoint, body)
    }

    override fun onStart() {
        super.onStart()

        game.setPaused(true)

        if (lastTapTime > 0L && lastTouchTime - lastTapTime < 200000000L) tapCount++
        else tapCount = 0

        if (tapCount == 2) {
            game.world.destroyBody(body)
            game.controller.removeHandler.activate()
        } else {
            // Four handle circles around the body, tagged with their index
            val baseObject = ObjectList.getBaseObject(body)
            // Angles 0, 90, 180 and 270 degrees put one handle half a unit beyond each side; for a
            // 4 x 2 body, index 0 sits at (2.5, 0) and index 1 at (0, 1.5) from the center.
            for (i in 0..3) {
                val rx = (MathUtils.cosDeg(90f * i)  * (baseObject.width + 1f)) / 2f
                val ry = (MathUtils.sinDeg(90f * i)  * (baseObject.height + 1f)) / 2f
                baseObject.attachFixture(baseObject.makeCircle(0.5f, rx, ry) , user = i)
            }
        }
        lastTapTime = lastTouchTime
    }

    override fun onCancel() = removeHandleFixtures()

    private fun removeHandleFixtures() {
        try {
            // Searches again after each removal instead of iterating fixtureList while it shrinks;
            // any exception ends the removal silently.
            do {
                val fixture = body.fixtureList.find {
                    it.userData is Int
                } ?: break
                body.destroyFixture(fixture)
            } while (true)
        } catch (e: Exception) {
        }
    }
}
