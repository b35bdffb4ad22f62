/*
 * A Robolectric shadow that replaces two AndroidGraphics methods so libGDX's Android backend can
 * start in JVM tests without a GL context.
 */
package com.melrifen.physics

import com.badlogic.gdx.backends.android.AndroidGraphics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Device stand-in for libGDX's Android graphics under Robolectric: the JVM has no EGL, so OpenGL
 * ES 2.0 is reported as present, and destroy() returns at once since no GL frame ever runs.
 */
@Implements(AndroidGraphics::class)
class ShadowAndroidGraphics {
    @Implementation
    protected fun checkGL20(): Boolean = true

    @Implementation
    protected fun destroy() {
    }
}
