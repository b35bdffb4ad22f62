/*
 * Holds test doubles and helpers shared by the UI tests: a Platform and a GameServices that record
 * their calls as strings, and accessors for the stored settings and the current screen. It also
 * holds harness helpers that check the screen type or find a settings button by its label.
 */
package com.melrifen.physics

import com.melrifen.physics.launcher.GameServices
import com.melrifen.physics.launcher.Platform

/** A Platform that records what the game asks of it, as "rate", "share <subject> <text>", "tracking <on>". */
class RecordingPlatform : Platform() {
    val calls = java.util.Collections.synchronizedList(mutableListOf<String>())

    override fun rateInStore() {
        calls += "rate"
        // rateInStore also calls the base method after recording, while trackEvent and
        // setTrackingEnabled only record.
        super.rateInStore()
    }

    override fun trackEvent(subject: String, message: String) {
        calls += "share $subject $message"
    }

    override fun setTrackingEnabled(enable: Boolean) {
        calls += "tracking $enable"
    }
}

/** Game services that record which of their pages the game asked to show. */
class RecordingServices : GameServices() {
    val calls = java.util.Collections.synchronizedList(mutableListOf<String>())

    override fun showAchievements() {
        calls += "achievements"
    }

    override fun showLeaderboards() {
        calls += "leaderboards"
    }
}

/** The preferences the game stores its settings in. */
val storedSettings: com.badlogic.gdx.Preferences
    get() = com.badlogic.gdx.Gdx.app.getPreferences("com.melrifen.physics.settings")

/** The current screen of the game. */
val currentScreen get() = com.melrifen.physics.launcher.PhysicsGame.app.currentScreen

/** Whether the game shows a screen of type [T]. */
inline fun <reified T> GameHarness.showing() = onGame { currentScreen is T }

/** The button of the settings item called [text]. */
fun GameHarness.item(text: String) = find {
    // A settings item is a Button whose parent's last child, which is what peek returns, is a
    // Label with the text.
    it is com.badlogic.gdx.scenes.scene2d.ui.Button && (it.parent.children.peek() as? com.badlogic.gdx.scenes.scene2d.ui.Label)?.text?.toString() == text
}
