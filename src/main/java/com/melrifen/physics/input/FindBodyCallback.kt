/*
 * Box2D query callback: the caller runs it through an AABB query and then reads result.element,
 * which keeps its preset value if no DashedArea fixture contains point.
 */
package com.melrifen.physics.input

import com.melrifen.physics.ObjectList
import com.melrifen.physics.bodies.DashedArea
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Fixture
import com.badlogic.gdx.physics.box2d.QueryCallback
import kotlin.jvm.internal.Ref

/** Query callback that finds the dashed-area body containing the point **/
class FindBodyCallback(private val point: Vector2, val result: Ref.ObjectRef<Body?>) : QueryCallback {
    override fun reportFixture(fixture: Fixture): Boolean {
        val obj = ObjectList.getBaseObject(fixture.body)
        if (obj is DashedArea && fixture.testPoint(point)) {
            result.element = fixture.body
            // Returning false ends the query at the first match; true keeps it going.
            return false
        }
        return true
    }
}
