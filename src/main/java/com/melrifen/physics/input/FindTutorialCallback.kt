/*
 * Same pattern for Tutorial objects: after the AABB query the caller reads result.element, which
 * stays unchanged when no Tutorial fixture contains point.
 */
package com.melrifen.physics.input

import com.melrifen.physics.ObjectList
import com.melrifen.physics.bodies.Tutorial
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Fixture
import com.badlogic.gdx.physics.box2d.QueryCallback
import kotlin.jvm.internal.Ref

/** Query callback that finds the tutorial object containing the point **/
class FindTutorialCallback(private val point: Vector2, var result: Ref.ObjectRef<Body?>) : QueryCallback {
    override fun reportFixture(fixture: Fixture): Boolean {
        val body = fixture.body
        val obj = ObjectList.getBaseObject(body)
        if (obj is Tutorial && fixture.testPoint(point)) {
            result.element = fixture.body
            // Stopping at the first hit means overlapping tutorials resolve to whichever fixture
            // Box2D reports first.
            return false
        }
        return true
    }

}
