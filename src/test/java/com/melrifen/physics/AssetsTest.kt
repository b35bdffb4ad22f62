/*
 * Boots the whole game on the headless harness, then checks that every asset finished loading and
 * that each level builds the body kinds every level must contain. Levels are loaded one after
 * another on the game thread, and the object list is copied out before the checks run.
 */
package com.melrifen.physics

import com.badlogic.gdx.graphics.g3d.Model
import com.melrifen.physics.bodies.DashedArea
import com.melrifen.physics.bodies.FlashingBumper
import com.melrifen.physics.bodies.Star
import com.melrifen.physics.launcher.PhysicsGame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AssetsTest {
    private val game = GameHarness()

    @After
    fun close() = game.close()

    @Test
    fun loadsEveryAssetAndEveryLevel() {
        // The menu screen appears only once loading is over, so every asset is ready by now.
        game.loaded()
        game.onGame {
            val assets = PhysicsGame.assets
            // Twenty assets in total; adding or removing one changes this count.
            assertEquals(20, assets.loadedAssets)
            assertTrue(assets.bumperModel.get().getMaterial("inside") != null)
            assertTrue(assets.particleEffect.get().findEmitter("star") != null)
            listOf(assets.ballModel, assets.woodModel, assets.cubeModel, assets.floorModel, assets.whirligigModel)
                    .forEach { assertTrue(it.get() is Model) }
        }
        val screen = game.onGame { PhysicsGame.app.game }
        assertEquals(50, game.onGame { screen.level.levels.count })
        // Loads levels 1 to 51, one more than the 50 counted above, and each one must still yield
        // a dashed area, a flashing bumper and a star.
        for (level in 1..51) {
            val objects = game.onGame {
                screen.level.loadLevel(level)
                screen.level.objects.toList()
            }
            assertTrue("level $level", objects.any { it is DashedArea })
            assertTrue("level $level", objects.any { it is FlashingBumper })
            assertTrue("level $level", objects.any { it is Star })
        }
    }
}
