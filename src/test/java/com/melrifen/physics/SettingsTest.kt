/*
 * Clicks each settings item and checks its effect: the stored sound toggle and whether a sound
 * plays, the about and consent screens, rating and sharing through Platform, and the privacy and
 * support addresses opened. It then checks both ways back to the menu. A dynamic Proxy provides a
 * Sound that records the volume of each play, installed through an AssetManager that already holds
 * it.
 */
package com.melrifen.physics

import com.badlogic.gdx.Input
import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Sound
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.SoundEffect
import common.assets.AssetProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy
import java.net.URLDecoder

class SettingsTest {
    private val platform = RecordingPlatform()
    private val game = GameHarness(Launcher(platform)).loaded().apply { frames() }

    @After
    fun close() = game.close()

    @Test
    fun settingsItemsDoTheirJobs() {
        game.click(game.image("settings"))
        assertTrue(game.showing<SettingsScreen>())
        // SOUND is stored, and a sound effect plays only with sound on
        val played = mutableListOf<Float>()
        game.onGame {
            // The proxy records the first argument of each call, which for play(0.5f) is the
            // volume, and returns 1.
            val sound = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Sound::class.java)) { _, _, args -> played.add(args[0] as Float); 1L } as Sound
            val descriptor = AssetDescriptor("hit", Sound::class.java)
            // The hit effect's sound is swapped for the recording one through an AssetProvider
            // over a manager that holds it under the name hit.
            SoundEffect.hit.sound = AssetProvider(object : AssetManager() { init { addAsset("hit", Sound::class.java, sound) } }, descriptor)
        }
        // Sound starts on: the first click turns it off and play records nothing, then the second
        // turns it back on and play records 0.5.
        for (on in listOf(false, true)) {
            game.click(game.item("SOUND"))
            assertEquals(on, game.onGame { SoundEffect.hit.play(0.5f); storedSettings.getBoolean("sound") })
        }
        assertEquals(listOf(0.5f), played)

        game.click(game.item("ABOUT"))
        assertTrue(game.showing<AboutScreen>())
        game.key(Input.Keys.BACK)
        game.click(game.item("PERSONAL DATA"))
        // Opened from settings, the consent screen allows back, unlike on the first start.
        assertTrue(game.onGame { (currentScreen as? ConsentScreen)?.backEnabled == true })
        game.key(Input.Keys.BACK)
        assertTrue(game.showing<SettingsScreen>())

        game.click(game.item("RATE US"))
        game.click(game.item("SHARE"))
        // drop(1) skips the tracking call made at start.
        assertEquals(listOf("rate", "share Check out Magic Hat http://play.google.com/store/apps/details?id=com.melrifen.physics"), platform.calls.drop(1))
        game.click(game.item("PRIVACY POLICY"))
        game.click(game.item("SUPPORT"))
        assertEquals("https://www.studio.example/p/privacy.html", game.opened[0])
        // The mail link is URL-decoded before it is checked, and its body ends with the platform's
        // device info.
        val mail = URLDecoder.decode(game.opened[1], "UTF-8")
        assertTrue(mail, mail.startsWith("mailto:support@studio.example?subject=Magic Hat 1.0&body=") && mail.endsWith(platform.deviceInfo))

        // the back button and the back key lead to the menu
        game.click(game.image("back"))
        assertTrue(game.showing<MenuScreen>())
        game.click(game.image("settings"))
        game.key(Input.Keys.ESCAPE)
        assertTrue(game.showing<MenuScreen>())
    }
}
