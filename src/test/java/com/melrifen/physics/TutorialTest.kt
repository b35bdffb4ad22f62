/*
 * Checks level 1's tutorial objects and the actions that text objects carry. Holding a touch on
 * the launch area fades the hand, picture and label, and a reset restores them, while tapping the
 * ABOUT text opens the about screen. A local level file with two text objects shows that a rate
 * action reaches Platform and that an address action is opened.
 */
package com.melrifen.physics

import com.badlogic.gdx.Gdx
import com.melrifen.physics.bodies.AnimatedObject
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.PhysicsGame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TutorialTest {
    private val platform = RecordingPlatform()
    private val game = GameHarness(Launcher(platform)).loaded()

    @After
    fun close() = game.close()

    /**
     * Taps the screen point that shows world point (x, y).
     */
    private fun tapAt(x: Float, y: Float) = game.at(x, y).let { (sx, sy) -> game.tap(sx, sy) }

    @Test
    fun tutorialObjectsFadeWhileAimingAndAboutOpensAbout() {
        val screen = game.playLevel(1)
        val tutorial = game.onGame { screen.level.objects.filterIsInstance<AnimatedObject>() }
        assertEquals(setOf("Hand", "Picture", "TextLabel"), tutorial.map { it.javaClass.simpleName }.toSet())
        val (x, y) = game.at(0f, 5f)
        game.down(x, y)
        // Letting 200 ms pass before the next frame gives the fade time to progress.
        Thread.sleep(200)
        game.frames()
        assertTrue(game.onGame { tutorial.all { it.opacity < 1f } })
        game.up(x, y + 30)
        game.onGame { screen.reset() }
        Thread.sleep(200)
        game.frames()
        assertTrue(game.onGame { tutorial.all { it.opacity > 0.99f } })
        // the ABOUT text at (-11,7)
        tapAt(-11f, 7f)
        assertTrue(game.onGame { currentScreen is AboutScreen })
    }

    @Test
    fun actionsRateAndOpenAddresses() {
        game.onGame {
            Gdx.files.local("levels/1").writeString("""[
                {"class": "Text", "id": "rate", "x": -5, "y": 0, "width": 4, "height": 1, "text": "RATE", "action": "rate"},
                {"class": "Text", "id": "web", "x": 5, "y": 0, "width": 4, "height": 1, "text": "WEB", "action": "https://example.com/"}
            ]""", false)
        }
        try {
            game.playLevel(1)
        } finally {
            game.onGame { Gdx.files.local("levels").deleteDirectory() }
        }
        tapAt(-5f, 0f)
        tapAt(5f, 0f)
        // Only the rate calls are compared, because the tracking call from start is also in the
        // list.
        assertEquals(listOf("rate"), platform.calls.filter { it == "rate" })
        assertEquals(listOf("https://example.com/"), game.opened)
    }
}
