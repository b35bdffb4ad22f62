/*
 * Root screen that owns the other screens and passes pause, resize and render on to whichever one
 * is current. The companion holds process-wide state. Constructing a PhysicsGame stores it as app
 * and creates a fresh Assets, while platform, analytics, pref and gameServices are lateinit and
 * must be assigned from outside before their first read. setScreen shows the new screen and sizes
 * it to the current window. onRender times the current screen's render into lastFrameNanos, which
 * the Hud turns into frame statistics.
 */
package com.melrifen.physics.launcher

import com.badlogic.gdx.Gdx
import com.melrifen.physics.AboutScreen
import com.melrifen.physics.BaseScreen
import com.melrifen.physics.ConsentScreen
import com.melrifen.physics.GameSettings
import com.melrifen.physics.MenuScreen
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.SettingsScreen
import com.melrifen.physics.levels.LevelSelectScreen
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import common.scene.Analytics

class PhysicsGame : BaseScreen() {
    companion object {
        lateinit var app: PhysicsGame
            private set

        lateinit var assets: Assets
            private set
        var lastFrameNanos = 0L
            private set
        lateinit var platform: Platform
        lateinit var analytics: Analytics
        lateinit var pref: GameSettings
        lateinit var gameServices: GameServices

        val defaultViewport = ResponsiveViewport()

        /**
         * The names the game and its settings are also read under.
         */
        var preferences: GameSettings
            get() = pref
            set(value) {
                pref = value
            }
        val game: PhysicsGame
            get() = app
        val instance: PhysicsGame
            get() = app
        val settings: GameSettings
            get() = preferences

        /**
         * JvmName is required because the platform property already generates a JVM getter named
         * getPlatform; this function is compiled as platformOf to avoid the clash.
         */
        @JvmName("platformOf")
        fun getPlatform(): Platform = platform
    }

    init {
        app = this
        assets = Assets()
    }

    var currentScreen: BaseScreen? = null

    @Transient
    var batch: SpriteBatch? = null

    lateinit var gameScreen: PhysicsGameScreen
    lateinit var menu: MenuScreen
    /**
     * Inside the class this name means the SettingsScreen and shadows the companion's settings;
     * use PhysicsGame.settings to reach the GameSettings.
     */
    lateinit var settings: SettingsScreen
    lateinit var levelScreen: LevelSelectScreen
    lateinit var consent: ConsentScreen
    lateinit var about: AboutScreen

    /**
     * The names the screens are also set and read under.
     */
    var game: PhysicsGameScreen
        get() = gameScreen
        set(value) {
            gameScreen = value
        }
    var mainMenu: MenuScreen
        get() = menu
        set(value) {
            menu = value
        }
    var settingsScreen: SettingsScreen
        get() = settings
        set(value) {
            settings = value
        }
    var consentScreen: ConsentScreen
        get() = consent
        set(value) {
            consent = value
        }

    /**
     * The current screen, read by a screen that has just switched away from itself.
     */
    val screen: BaseScreen
        get() = currentScreen!!

    val levelsScreen: LevelSelectScreen
        get() = levelScreen

    /**
     * The about screen.
     */
    fun aboutScreen(): AboutScreen = about

    /**
     * The consent screen.
     */
    fun consentScreen(): ConsentScreen = consentScreen

    fun setScreen(screen: BaseScreen?) {
        currentScreen?.onPause()
        currentScreen?.onResume()
        currentScreen = screen

        screen?.onShow()
        // The new screen gets the window size right after onShow, before its first render; a null
        // screen leaves nothing to render or resize.
        screen?.onResize(Gdx.graphics.width, Gdx.graphics.height)
    }

    override fun onShow() {
    }

    override fun onRender(delta: Float) {
        val startTime = System.nanoTime()
        currentScreen?.onRender(delta)
        // Measures only the current screen's render, not the gap between frames; with no current
        // screen the value stays near zero.
        lastFrameNanos = System.nanoTime() - startTime
    }

    override fun onPause() {
        currentScreen?.onPause()
    }

    override fun onResume() {
    }

    override fun onResize(width: Int, height: Int) {
        batch?.projectionMatrix = defaultViewport.camera.combined
        currentScreen?.onResize(width, height)
    }
}
