/*
 * Checks that constructorOf returns Vector2's constructor for two float parameters, and that
 * calling it builds an equal vector.
 */
package app.timeline

import com.badlogic.gdx.math.Vector2
import org.junit.Assert.assertEquals
import org.junit.Test

class ActionUtilsTest {
    @Test
    fun constructorOfFindsTheConstructorTakingTheGivenTypes() {
        // Vector2's constructor takes primitive floats, so the primitive class is needed rather
        // than the boxed Float.
        val float = Float::class.javaPrimitiveType!!
        assertEquals(Vector2(1f, 2f), constructorOf(Vector2::class.java, float, float).newInstance(1f, 2f))
    }
}
