/*
 * Walks the main menu on a harness with a recording Platform and recording game services. It
 * covers the title intro, where each button leads, the more-games dialog and leaving the app, and
 * the rate dialog offered to a returning player. start seeds the launch counter and the saved
 * level before loading, so each test picks which start the game believes it is on.
 */
package com.melrifen.physics

import com.badlogic.gdx.Input
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.levels.LevelSelectScreen
import com.melrifen.physics.levels.openMenu
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Random

class MenuTest {
    private val platform = RecordingPlatform()
    private val services = RecordingServices()
    private var game: GameHarness? = null
    /**
     * MathUtils.random is a shared static, so it is kept here and close restores it after a test
     * replaces it.
     */
    private val random = MathUtils.random

    @After
    fun close() {
        game?.close()
        MathUtils.random = random
    }

    /** Starts the game as its [launch]th start, with level [level] saved. */
    private fun start(launch: Int, level: Int = 1) = GameHarness(Launcher(platform, gameServices = services)) {
        // launch - 1 is stored because loading counts this start: launch = 3 stores 2, and the
        // game then reads 3.
        storedSettings.putInteger("launch", launch - 1).putInteger("level", level).flush()
    }.loaded().also { game = it }

    @Test
    fun menuLeadsToEveryPart() {
        val game = start(launch = 3, level = 2)
        // the intro grows the title in
        val title = game.image("title-magic")
        // After one frame the intro has just begun, so the title is still below full scale.
        game.frames()
        assertTrue(game.onGame { title.scaleX } < 1f)
        game.frames(240)
        assertEquals(1f, game.onGame { title.scaleX }, 0f)
        val (number, prefix) = game.label("2") to game.label("LEVEL ")
        // The saved level 2 shows as a number label that shares one parent with the LEVEL prefix.
        assertTrue(game.onGame { number.parent === prefix.parent })

        game.click(game.image("achievements"))
        game.click(game.image("leaderboards"))
        assertEquals(listOf("achievements", "leaderboards"), services.calls)
        game.click(game.image("settings"))
        assertTrue(game.showing<SettingsScreen>())
        game.key(Input.Keys.BACK)
        game.click(game.label("LEVEL "))
        assertTrue(game.showing<LevelSelectScreen>())
        game.key(Input.Keys.BACK)
        // play starts the saved level; leaving it lands on level select
        game.click(game.image("play"))
        assertTrue(game.showing<PhysicsGameScreen>())
        assertEquals(2, game.onGame { PhysicsGame.app.game.level.levelNumber })
        game.onGame { PhysicsGame.app.game.openMenu() }
        assertTrue(game.showing<LevelSelectScreen>())
        game.key(Input.Keys.BACK)
        assertTrue(game.showing<MenuScreen>())

        // more games lists Platform's apps; a game opens its store link, a tap elsewhere or back closes it
        val dialog = game.onGame { PhysicsGame.app.mainMenu.moreGamesDialog }
        val icon = game.image("more-games")
        // On the third start the icon is visible, whereas LoadingTest shows it hidden on the first
        // start.
        assertTrue(game.onGame { icon.isVisible })
        // The 60 frames give the dialog time to open before its contents are looked up or clicked.
        val open = { game.click(icon); game.frames(60) }
        open()
        // Every game that Platform lists must appear as a label.
        platform.games.forEach { game.label(it.name) }
        game.click(game.label("Dot Fight"))
        assertEquals(listOf("market://details?id=com.melrifen.dotfight"), game.opened)
        open()
        // A tap away from the dialog's games closes it, which leaves its stage null.
        game.tap(20, 700)
        assertTrue(game.onGame { dialog.stage == null })
        open()
        game.key(Input.Keys.BACK)
        assertTrue(game.onGame { dialog.stage == null && currentScreen is MenuScreen })
        // back on the first screen ends the app
        game.onGame { game.input.processor!!.keyDown(Input.Keys.BACK) }
        // Exiting may happen later, so the test checks exited up to 501 times, 10 ms apart, about
        // 5 s in all.
        for (i in 0..500) if (!game.exited) Thread.sleep(10)
        assertTrue(game.exited)
    }

    @Test
    fun rateDialogIsOfferedToReturningPlayersAndAsksPlatformToRate() {
        // Every MathUtils random float is 0, the lowest roll, so an offer gated on chance is made.
        MathUtils.random = object : Random() {
            override fun nextFloat() = 0f
        }
        val game = start(launch = 32)
        game.frames(240)
        val thumb = game.image("thumb-up-left")
        // Walks up from the thumb image through its parents to the first Button and clicks that.
        game.click(game.onGame { generateSequence(thumb as Actor) { it.parent }.first { it is Button } })
        // The tracking call made at start comes first, then rate.
        assertEquals(listOf("tracking true", "rate"), platform.calls)
        assertTrue(game.onGame { storedSettings.getBoolean("rated") && thumb.stage == null })
    }
}
