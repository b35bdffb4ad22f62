/*
 * Checks that the frame-time overlay shows only in debug builds, and that a new star rating starts
 * with no lit star and animates each star it turns on. huds starts a fresh harness for each build
 * type, closing any earlier one, plays level 1 for a few frames and collects the HUD actors from
 * the screen's UI.
 */
package com.melrifen.physics

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.melrifen.physics.launcher.Hud
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.Platform
import com.melrifen.physics.levels.StarRating
import ui.widgets.SkinHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HudTest {
    private var game: GameHarness? = null

    @After
    fun close() { game?.close() }

    /** The frame-time overlays on the game's HUD, once level 1 has played a few frames. */
    private fun huds(debug: Boolean): List<Hud> {
        // Only one harness runs at a time, so the previous one is closed first.
        game?.close()
        val started = GameHarness(Launcher(Platform().apply { isDebug = debug })).loaded().also { game = it }
        val screen = started.playLevel(1)
        // Ten frames let the overlay be added and its labels filled in.
        started.frames(10)
        return started.onGame { screen.ui.actors.filterIsInstance<Hud>() }
    }

    @Test
    fun debugBuildsShowTheFrameTimeOverlay() {
        assertEquals(0, huds(debug = false).size)
        val hud = huds(debug = true).single()
        // frames per second, GL calls, average and peak frame time
        val texts = game!!.onGame { hud.children.filterIsInstance<Label>().map { it.text.toString() } }
        assertEquals(4, texts.size)
        // Each label must be an integer or a number with one decimal place.
        assertTrue(texts.toString(), texts.all { it.matches(Regex("\\d+(\\.\\d)?")) })
    }

    @Test
    fun aNewStarRatingShowsNoLitStarAndFlipsEachOneItTurnsOn() {
        val started = GameHarness().loaded().also { game = it }
        val (before, after) = started.onGame {
            val rating = StarRating()
            // The lit stars are the images in the second group of the rating's first child.
            val lit = ((rating.root.children[0] as com.badlogic.gdx.scenes.scene2d.Group).children[1] as com.badlogic.gdx.scenes.scene2d.Group)
                    .children.filterIsInstance<Image>()
            assertTrue(lit.all { it.drawable === SkinHolder.skin.getDrawable("star-small") })
            val before = lit.count { it.isVisible }
            rating.setRating(3)
            // Stars that setRating turned on are visible and have a running action, so rating 3
            // counts three.
            before to lit.count { it.isVisible && it.actions.size > 0 }
        }
        assertEquals(0, before)
        assertEquals(3, after)
    }
}
