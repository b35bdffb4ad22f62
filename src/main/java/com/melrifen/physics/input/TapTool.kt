package com.melrifen.physics.input

import app.timeline.ActionUtils
import com.badlogic.gdx.Gdx
import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.bodies.Tutorial
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.openUrl
import com.badlogic.gdx.Application
import com.badlogic.gdx.physics.box2d.Body
import kotlin.jvm.internal.Ref

class TapTool(game: PhysicsGameScreen) : TouchHandler(game) {

    private var tapCount = 0
    private var lastTapTime = -1L

    /** On touch down check if there's a body on the touched point **/
    override fun onPress() {
        val point = worldPoint

        // check if there's a body at touched point
        val callback = FindBodyCallback(point, Ref.ObjectRef<Body?>().apply { element = null })
        game.world.QueryAABB(callback, point.x, point.y, point.x, point.y)
        val body = callback.result.element
        if (Gdx.app.logLevel >= Application.LOG_INFO) "touchDown $point $body";

        // if there is - hand off to impulse controller
        if (body != null) {
            game.controller.impulseHandler.startPull(worldPoint, body)
            return
        }
        else {
            val now = System.nanoTime()
            // The first tap never counts, because lastTapTime starts at -1. A tap within 200 ms of
            // the previous one raises tapCount, and a slower one resets it to 0.
            if (lastTapTime > 0 && (now - lastTapTime) < MAX_DOUBLE_TAP_TIME) {
                tapCount++
            }
            else {
                tapCount = 0
            }

            // Only the second quick tap (tapCount == 1) rebuilds the world. A third quick tap
            // makes tapCount 2 and does nothing.
            if (PhysicsGame.platform.isDoubleTapEnabled() && tapCount == 1) {
                game.level.rebuildWorld(true)
                game.controller.removeHandler.activate()
            }

            lastTapTime = now
        }
    }

    /** Runs the action of the tutorial object at the touched point **/
    override fun onRelease() {
        val point = worldPoint
        val callback = FindTutorialCallback(point, Ref.ObjectRef<Body?>().apply { element = null })
        game.world.QueryAABB(callback, point.x, point.y, point.x, point.y)
        val body = callback.result.element
        if (body != null) {
            val tutorial: Tutorial = ObjectList.getBodyUserData(body) as Tutorial
            if (Gdx.app.logLevel >= Application.LOG_INFO) "Action: ${tutorial.action}"
            // An empty action does nothing. Any action other than "rate" and "about" is passed to
            // openUrl.
            when (tutorial.action) {
                "rate" -> PhysicsGame.platform.rate()
                "about" -> game.pushScreen(PhysicsGame.app.about)
                "" -> return
                else -> openUrl(tutorial.action)
            }
        }
    }

    /**
     * Does the opposite of RemoveTool: it hides the toolbar and resumes the game.
     */
    override fun onStart() {
        super.onStart()
        ActionUtils.hideActor(game.ui, game.ui.toolbar)
        game.setPaused(false)
    }

    companion object {
        private const val MAX_DOUBLE_TAP_TIME = 200000000L
    }
}
