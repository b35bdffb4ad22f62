/*
 * Exercises a level's pause panel: the ways to open and close it, the level number and best score
 * it shows, and its prev and next buttons, which are limited by the unlocked levels. It also
 * covers its service buttons, restart and home. Level 1 is seeded as completed with a score and
 * two stars, so levels 1 and 2 are open and level 3 is not.
 */
package com.melrifen.physics

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.bodies.TeleportBall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ui.widgets.SkinHolder

class PauseTest {
    private val services = RecordingServices()
    private val game = GameHarness(Launcher(gameServices = services)).loaded()

    @After
    fun close() = game.close()

    @Test
    fun pausePanelOpensShowsTheLevelChangesItAndResumes() {
        // level 1 completed with 2 stars: levels 1 and 2 unlocked
        game.onGame { PhysicsGame.app.game.level.progress.selectLevel(1).data.apply { records[4] = 1234; stars = 2 } }
        val screen = game.playLevel(1)
        val panel = game.onGame { screen.ui.levelPanel }
        // The panel counts as shown only while it is on a stage and the screen is paused.
        val shown = { game.onGame { panel.stage != null && screen.paused } }
        val text = { name: String -> game.onGame { panel.findActor<Label>(name).text.toString() } }
        val button = { name: String -> game.onGame { panel.findActor<Button>(name) } }

        game.click(game.onGame { screen.ui.pauseButton.children.first() })
        assertTrue(shown())
        game.frames(60)
        assertEquals("1 1234", text("level") + " " + text("bestScore"))
        // Counts the star images drawn with the filled star drawable; two match the seeded stars.
        assertEquals(2, game.onGame { (panel.findActor<Table>("stars").children.count { (it as Image).drawable === SkinHolder.skin.getDrawable("star") }) })
        val (prev, next) = button("prev") to button("next")
        // Level 1 is the first level, so prev is hidden.
        assertFalse(game.onGame { prev.isVisible })
        game.click(next)
        assertEquals(2, game.onGame { screen.level.levelNumber })
        assertTrue(shown())
        // Level 2 has no best score yet, so its text is empty.
        assertEquals("2 ", text("level") + " " + text("bestScore"))
        // Level 3 is locked, so next is disabled, and clicking it leaves the level at 2.
        assertTrue(game.onGame { prev.isVisible && next.isDisabled })
        game.click(next)
        assertEquals(2, game.onGame { screen.level.levelNumber })
        game.click(prev)
        assertEquals(1, game.onGame { screen.level.levelNumber })

        game.click(game.image("leaderboards"))
        game.click(game.image("achievements"))
        assertEquals(listOf("leaderboards", "achievements"), services.calls)
        game.click(game.image("play"))
        assertFalse(shown())

        game.key(Input.Keys.BACK)
        assertTrue(shown())
        game.key(Input.Keys.BACK)
        assertFalse(shown())
        // An app pause from the launcher opens the panel.
        game.onGame { game.launcher.pause() }
        assertTrue(shown())
        game.tap(20, 700)
        assertFalse(shown())

        // A ball is launched first so the restart can be seen to remove it.
        game.launch()
        game.onGame { screen.onPause() }
        game.click(game.image("button-restart-up"))
        assertFalse(shown())
        assertTrue(game.onGame { screen.bodies.none { it.userData is TeleportBall } })
        game.onGame { screen.onPause() }
        game.click(game.image("home"))
        // Going home also clears the paused flag.
        assertTrue(game.onGame { currentScreen is MenuScreen && !screen.paused })
    }
}
