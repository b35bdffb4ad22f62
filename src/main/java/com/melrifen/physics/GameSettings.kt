package com.melrifen.physics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.melrifen.physics.launcher.PhysicsGame

/**
 * Game and user settings, stored in the application preferences.
 */
class GameSettings(internal val pref: Preferences = Gdx.app.getPreferences("com.melrifen.physics.settings")) {
    /**
     * Each value is read once when GameSettings is built and written back on every assignment. A
     * default applies only while its key is absent.
     */
    var launch: Int by IntPref(this, "launch", 0)
    var level: Int by IntPref(this, "level", 1)
    var gameservices: Boolean by BooleanPref(this, "gameservices", true)
    var sound: Boolean by BooleanPref(this, "sound", true)
    var rated: Boolean by BooleanPref(this, "rated", false)
    var rateCondition: Int by IntPref(this, "rateCondition", 0)
    var rateShown: Int by IntPref(this, "rateShown", 0)
    var consent: String by StringPref(this, "consent", "")

    /**
     * The names these values are also read under.
     */
    val launchCount: Int
        get() = launch
    var currentLevel: Int
        get() = level
        set(value) {
            level = value
        }
    var isSound: Boolean
        get() = sound
        @JvmName("storeSound")
        set(value) {
            sound = value
        }
    val isRated: Boolean
        get() = rated
    /**
     * True until the first game, which signs in to the game services once.
     */
    var signInOnStart: Boolean
        get() = gameservices
        set(value) {
            gameservices = value
        }

    fun readConsent(): String = consent

    @JvmName("storeConsent")
    fun setConsent(value: String) {
        consent = value
    }

    /**
     * Debug builds can step to every level.
     */
    fun allLevelsUnlocked(): Boolean = PhysicsGame.platform.isDebug
}
