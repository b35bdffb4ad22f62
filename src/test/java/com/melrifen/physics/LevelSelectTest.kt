/*
 * Checks the level select screen: which numbered buttons are locked or checked once progress is
 * seeded, that clicking a locked one leaves the screen in place, and that an unlocked one starts
 * its level. A second test traces how the count of unlocked levels grows as levels are completed
 * one at a time, using a StatsStore of its own.
 */
package com.melrifen.physics

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.levels.LevelSelectScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LevelSelectTest {
    private val game = GameHarness().loaded()

    @After
    fun close() = game.close()

    @Test
    fun numberedButtonsLockedBeyondUnlockedStartTheirLevel() {
        // level 1 completed: levels 1 and 2 unlocked
        game.onGame { PhysicsGame.app.game.level.progress.selectLevel(1).data.records[4] = 500 }
        // The 240 frames let the menu intro finish before its LEVEL button is clicked.
        game.frames(240)
        game.click(game.label("LEVEL "))
        assertTrue(game.onGame { currentScreen is LevelSelectScreen })
        val buttons = (1..3).map { game.label("$it").parent as Button }
        // With levels 1 and 2 unlocked, only button 3 is disabled, and button 1 is checked as the
        // current level.
        assertEquals(listOf(false, false, true), game.onGame { buttons.map { it.isDisabled } })
        assertEquals(listOf(true, false, false), game.onGame { buttons.map { it.isChecked } })
        game.click(buttons[2])
        assertTrue(game.onGame { currentScreen is LevelSelectScreen })
        game.key(Input.Keys.BACK)
        assertTrue(game.onGame { currentScreen is MenuScreen })
        game.click(game.label("LEVEL "))
        game.click(buttons[1])
        assertTrue(game.onGame { currentScreen is PhysicsGameScreen })
        assertEquals(2, game.onGame { PhysicsGame.app.game.level.levelNumber })
    }

    @Test
    fun unlockedLevelsGrowOneTwoFiveSix() {
        val unlocked = game.onGame {
            val stats = StatsStore("unlock-test.data")
            (0..3).map { n ->
                if (n > 0) stats.selectLevel(n).data.records[4] = 1
                // The count is read after each record is set, so step n reflects n completed
                // levels, and n = 0 means none.
                stats.unlockedLevels()
            }
        }
        // Completing levels 1, 2 and 3 takes the unlocked count from 1 to 2, then to 5, then to 6.
        assertEquals(listOf(1, 2, 5, 6), unlocked)
    }
}
