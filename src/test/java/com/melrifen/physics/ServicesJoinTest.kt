/*
 * Counts the platform calls that the game itself makes: GameServices.signIn on the first start,
 * and the isPremium read made when a finished level considers an interstitial. The anonymous
 * Platform counts every read of isPremium and always answers false.
 */
package com.melrifen.physics

import com.melrifen.physics.launcher.GameServices
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.Platform
import common.scene.Analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Where the game itself asks the platform services: the first start's sign-in and the interstitial. */
class ServicesJoinTest {
    private var signIns = 0
    private var interstitials = 0
    private val game = GameHarness(Launcher(object : Platform() {
        override val isPremium: Boolean
            get() = false.also { interstitials++ }
    }, Analytics(), object : GameServices() {
        override fun signIn() { signIns++ }
    }))

    @After
    fun close() = game.close()

    @Test
    fun firstStartSignsInAndAFinishedLevelAsksForAnInterstitial() {
        game.loaded()
        assertEquals(1, signIns)
        // signInOnStart reads false after the first start's sign-in.
        assertFalse(game.onGame { PhysicsGame.preferences.signInOnStart })
        assertEquals(0, interstitials)
        game.onGame { PhysicsGame.app.game.level.apply { loadLevel(1); finishLevel() } }
        assertEquals(1, interstitials)
    }
}
