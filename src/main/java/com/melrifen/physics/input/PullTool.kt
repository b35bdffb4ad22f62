package com.melrifen.physics.input

import com.melrifen.physics.ObjectList.Companion.BodyFixtureQuery
import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.ObjectList.Companion.RayCastListener
import com.melrifen.physics.bodies.TeleportBall
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import kotlin.jvm.internal.Ref

/** Aims from the touched body and launches a ball from the pull point */
class PullTool(game: PhysicsGameScreen) : TouchHandler(game) {

    private lateinit var target: Body
    private val touchPos = Vector2()
    private val pullPoint = Vector2()
    private val force = Vector2()
    private val delta = Vector2()

    override fun attachBody(point: Vector2, body: Body?): TouchHandler = startPull(point, body)

    /**
     * Throws if body is null. touchPos is the anchor that the pull vector is measured from.
     */
    fun startPull(point: Vector2, body: Body?): PullTool {
        this.target = body!!
        this.touchPos.set(point)
        game.level.rebuildWorld()
        game.setState(this)
        game.reverse()
        return this;
    }

    override fun onDrag() {
        val point = worldPoint
        val result = Ref.BooleanRef()
        result.element = false
        val callback = BodyFixtureQuery(target, point, result)

        // check if worldPoint is within the body fixture
        game.world.QueryAABB(callback, point.x, point.y, point.x, point.y)

        // if not - pull the body anyway starting from the nearest point
        if (result.element) {
            pullPoint.set(point)
        } else {
            // Casts a ray from the touch back to touchPos. If it hits nothing, pullPoint keeps its
            // previous value.
            val nearest = Ref.ObjectRef<Vector2?>().apply { element = null }
            val ray = RayCastListener(target, nearest)
            game.world.rayCast(ray, point.x, point.y, touchPos.x, touchPos.y)
            pullPoint.set(nearest.element ?: pullPoint)
        }

        // launch force proportional to the pull vector
        force.set(touchPos).sub(pullPoint).scl(4.905f)

        // extra upward boost from the force strength and the horizontal distance
        delta.set(touchPos).sub(pullPoint)
        // For example, touchPos (2,0) and pullPoint (0,0) give force (9.81, 0). Then y gains
        // sqrt(9.81^0.0625 + 1^0.125·9) / 2.4525 ≈ 1.30. A zero pull adds 0.
        force.y += Math.sqrt(Math.pow(force.len().toDouble(), 0.0625) +
                Math.pow(Math.abs(delta.x * 0.5), 0.125) * 9.0).toFloat() / 2.4525f

        // update the aiming line
        game.aimLine.setLine(touchPos, pullPoint, force)
    }

    override fun onRelease() {
        // Recomputes pullPoint and force for the final touch before the launch uses them.
        onDrag()

        // keep the aiming line, launch a ball and reset the shot state
        game.lastShotLine.copyFrom(game.aimLine)
        game.aimLine.clear()

        ObjectList.addObject(game.world, TeleportBall(pullPoint.x, pullPoint.y, force))
        game.level.playTime = 0f
        game.level.ricochets = 0
        game.controller.selectionHandler.activate()
        // Each launch counts as an attempt and moves pendingBonus into the level's stats.
        var progress = game.level.progress.selectLevel(game.level.levelNumber)
        progress.stats.attempts++
        progress.stats.bonus += game.level.pendingBonus
        game.level.pendingBonus = 0f
    }
}
