/*
 * Drives the loaded game through a harness with a recording platform. The first test opens About
 * from settings, clicks every link label and social image, and checks the addresses handed to the
 * platform. The second answers the personal-data consent in both ways, then checks the stored
 * setting, the tracking call made to the platform and which answer shows checked. Each test runs
 * on a fresh game that is closed afterwards.
 */
package com.melrifen.physics

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.melrifen.physics.launcher.Launcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AboutConsentTest {
    private val platform = RecordingPlatform()
    /**
     * The assets are loaded and frames are run before any test clicks.
     */
    private val game = GameHarness(Launcher(platform)).loaded().apply { frames() }

    @After
    fun close() = game.close()

    /** Opens the settings item called [text] from the menu. */
    private fun openFromSettings(text: String) {
        // Settings is opened through its image button, then the named menu item.
        game.click(game.image("settings"))
        game.click(game.item(text))
    }

    @Test
    fun aboutShowsTheVersionAndOpensEachAddress() {
        openFromSettings("ABOUT")
        game.label("version 1.0")
        val labels = listOf("https://studio.example", "libGDX ", "Kotlin and libKTX ", "Box2D ", "Kryo ", "AdMob & Firebase ",
                "TetroCrate", "Tricky Twister", "Dot Fight", "TetroCrate for WearOS")
        labels.forEach { game.click(game.label(it)) }
        listOf("twitter", "youtube", "instagram", "facebook").forEach { game.click(game.image(it)) }
        // Ten labels and four images, each expected to open one address.
        assertEquals(14, game.opened.size)
        assertEquals(listOf("https://www.studio.example/p/games.html", "https://libgdx.badlogicgames.com", "https://libktx.github.io/",
                "http://box2d.org/", "https://github.com/EsotericSoftware/kryo", "https://www.google.com/admob/"), game.opened.take(6))
        // Index 7 is the second game label's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.twister", game.opened[7])
        // All fourteen addresses differ, so no two links open the same page.
        assertEquals(14, game.opened.toSet().size)
        // the back button and the back key lead to settings
        game.click(game.image("back"))
        assertTrue(game.showing<SettingsScreen>())
        game.click(game.item("ABOUT"))
        game.key(Input.Keys.BACK)
        assertTrue(game.showing<SettingsScreen>())
    }

    @Test
    fun consentAnswerIsStoredPassedOnAndShownCheckedOnReturn() {
        // Each option's label paired with the value it stores under "consent".
        val answers = listOf("Yes, continue to see relevant ads" to "personalized", "No, see ads that are less relevant" to "non personalized")
        openFromSettings("PERSONAL DATA")
        game.click(game.label("Learn how Magic Hat and our partners collect and use data"))
        // The privacy link is the only address opened before any answer.
        assertEquals(listOf("https://www.developer.example/p/privacy.html"), game.opened)
        for ((text, value) in answers) {
            game.click(game.label(text))
            assertEquals(value, game.onGame { storedSettings.getString("consent") })
            // The platform's last call reports tracking as true only for the personalized answer.
            assertEquals("tracking ${value == "personalized"}", platform.calls.last())
            // Answering returns to the settings screen.
            assertTrue(game.showing<SettingsScreen>())
            game.click(game.item("PERSONAL DATA"))
            val checked = answers.map { game.label(it.first).parent as Button }
            // On reopening, only the button of the answer just given is checked.
            assertEquals(answers.map { it == text to value }, game.onGame { checked.map { it.isChecked } })
        }
    }
}
