/*
 * Handles a body chosen for deletion. attachBody records where the body sits, makes this tool the
 * game's state and queues the body for destruction. onStart pauses the game and restarts the fade.
 * While active, draw fades a red mark over the body's last pose, and the next press hands control
 * back to the removeHandler.
 */
package com.melrifen.physics.levels

import app.timeline.ActionUtils
import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.input.BodyTouchListener
import com.melrifen.physics.input.TouchHandler
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body

/**
 * Removes the body a long press hands over. While active it draws a red mark where the body was,
 * fading out over [FADE_TIME]; the next touch returns to the editor (RemoveTool).
 */
class DeleteTool(game: PhysicsGameScreen) : TouchHandler(game), BodyTouchListener {
    private val mark = ActionUtils.sprite("solid", 1f, 1f, Color.RED)
    /**
     * Seconds since this tool became active; draw stops adding to it once the fade is over.
     */
    private var elapsed = 0f

    override fun attachBody(touch: Vector2, body: Body?): TouchHandler {
        // A null body throws here, so callers must pass the body that was touched.
        val removed = body!!
        val obj = ObjectList.getBaseObject(removed)
        // the mark covers the body, at least half a unit in each direction
        mark.setSize(Math.max(obj.width, MIN_SIZE), Math.max(obj.height, MIN_SIZE))
        mark.setOriginCenter()
        mark.setCenter(removed.position.x, removed.position.y)
        // Box2D angles are in radians and sprite rotation is in degrees.
        mark.rotation = removed.angle * MathUtils.radiansToDegrees
        game.setState(this)
        // destroyed by the screen before its next world step
        game.bodiesToDestroy.add(removed)
        return this
    }

    override fun onStart() {
        super.onStart()
        // Clears the fade so each deletion shows its mark from full strength.
        elapsed = 0f
        game.setPaused(true)
    }

    override fun onPress() {
        // Any press while this tool is active returns the editor to its remove tool.
        game.controller.removeHandler.activate()
    }

    fun draw(batch: Batch) {
        // After FADE_TIME the mark is no longer drawn and elapsed stops growing.
        if (elapsed >= FADE_TIME) return
        elapsed += Gdx.graphics.deltaTime
        // Alpha falls linearly from MAX_ALPHA to 0. At elapsed 0.25 s it is 0.6 × (1 − 0.5) = 0.3.
        mark.setAlpha(MAX_ALPHA * Math.max(0f, 1f - elapsed / FADE_TIME))
        mark.draw(batch)
    }

    companion object {
        /**
         * Seconds the mark takes to fade out.
         */
        const val FADE_TIME = 0.5f
        const val MAX_ALPHA = 0.6f
        const val MIN_SIZE = 0.5f
    }
}
