package com.melrifen.physics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences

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


}
