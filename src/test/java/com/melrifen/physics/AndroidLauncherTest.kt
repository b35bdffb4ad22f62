package com.melrifen.physics

import com.melrifen.physics.launcher.Launcher
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class])
class AndroidLauncherTest {
    @Test
    fun startsTheGameOnLibGdxAndroidBackend() {
        val activity = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
        assertTrue(activity.applicationListener is Launcher)
    }
}
