package com.melrifen.physics

import app.timeline.Tween
import com.melrifen.physics.bodies.PhysicsObject as BaseObject
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Fixture
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.physics.box2d.QueryCallback
import com.badlogic.gdx.physics.box2d.World
import kotlin.jvm.internal.Ref

open class ObjectList {
    private val objects = ArrayList<Tween<*>>(20)
    private var paused = false

    /**
     * A tween already in the list is not added again, but autoStart still calls start() on it.
     */
    open fun add(o: Tween<*>): ObjectList {
        if (!objects.contains(o))
            objects.add(o)

        if (o.autoStart)
            o.start()

        return this
    }

    open fun update(delta: Float) {
        // Go in reverse so if certain animations deregister, we don't have the
        // indices shift on us.
        for (i in objects.size - 1 downTo 0) {
            val o = objects[i]
            // Removal happens before the update pass, so a tween that finishes during this call
            // stays until the next one.
            if (o.finished && o.autoRemove) {
                objects.removeAt(i)
                o.release()
            }
        }

        // Forward order for positive deltas, reverse order for negative ones
        if (delta >= 0) {

            // The bound is fixed first, so tweens appended during the pass are updated only on the
            // next call.
            val l = objects.size - 1
            for (i in 0..l)
                objects[i].update(delta)

        } else {

            for (i in objects.size - 1 downTo 0)
                objects[i].update(delta)

        }
    }

    companion object {
        /**
         * With radius 0, only a fixture passing fixture.testPoint(point) is kept. Otherwise each reported
         * fixture overwrites the result until one passes that test, which stops the query.
         */
        class PointQueryCallback(private val radius: Float,
                                 private val point: Vector2,
                                 private val result: Ref.ObjectRef<Fixture?>) : QueryCallback {
            override fun reportFixture(fixture: Fixture): Boolean {
                if (radius == 0f) {
                    if (fixture.testPoint(point)) {
                        result.element = fixture
                        return false
                    } else
                        return true
                } else {
                    result.element = fixture
                    return if (fixture.testPoint(point)) false else true
                }
            }
        }

        /**
         * Sets hit and stops at the first fixture belonging to body that passes testPoint(x, y); other
         * fixtures let the query continue.
         */
        class BodyFixtureQuery(private val body: Body, private val point: Vector2, private val hit: Ref.BooleanRef) : QueryCallback {
            override fun reportFixture(fixture: Fixture): Boolean {
                if (this.body == fixture.body)
                    if (fixture.testPoint(point.x, point.y)) {
                        hit.element = true
                        return false
                    }
                return true
            }
        }

        val Joint.jointUserData: Any? get() = userData

        fun destroyJoint(joint: Joint) = joint.bodyA?.world?.destroyJoint(joint)

        /**
         * The query box is a square of side 2 * radius around point, e.g. (1, 1) with radius 0.5
         * gives (0.5, 0.5)-(1.5, 1.5). Returns null when nothing is kept.
         */
        fun queryFixture(world: World, point: Vector2, radius: Float): Fixture? {
            val result = Ref.ObjectRef<Fixture?>()
            world.QueryAABB(PointQueryCallback(radius, point, result), point.x - radius, point.y - radius, point.x + radius, point.y + radius)
            return result.element
        }

        fun getBodyUserData(body: Body): Any? =
            body.userData

        /**
         * Throws if the body's user data is null or not a BaseObject.
         */
        fun getBaseObject(body: Body): BaseObject =
            body.userData as BaseObject

        fun addObject(world: World, obj: BaseObject): World = world.apply {
            obj.addToWorld(this)
        }

        class RayCastListener(private val body: Body, private val result: Ref.ObjectRef<Vector2?>) : com.badlogic.gdx.physics.box2d.RayCastCallback {
            override fun reportRayFixture(fixture: Fixture, point: Vector2, normal: Vector2, fraction: Float): Float {
                // Returning 0 ends the cast at the first point on body; -1 ignores fixtures of
                // other bodies.
                return if (fixture.body == body) {
                    result.element = point
                    0f
                } else {
                    -1f
                }
            }
        }
    }
}
