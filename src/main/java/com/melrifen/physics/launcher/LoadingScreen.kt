package com.melrifen.physics.launcher

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Application
import ui.widgets.SkinHolder
import com.melrifen.physics.BaseScreen
import com.melrifen.physics.ConsentScreen
import com.melrifen.physics.AboutScreen
import com.melrifen.physics.MenuScreen
import com.melrifen.physics.SettingsScreen
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.levels.LevelSelectScreen
import com.melrifen.physics.levels.AppSkin
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import kotlin.math.sqrt

class LoadingScreen(
    private val launcher: Launcher
) : BaseScreen() {

    private val batch = launcher.batch

    private val viewport = PhysicsGame.defaultViewport

    private var startTime = 0L
    private var elapsed = 0f
    private var progress = 0f
    private var loaded = false

    /* MAIN DRAWING TEXTURES, ETC */

    private val barHeight = 16

    /**
     * These textures load directly rather than through the asset manager, so they can be drawn
     * while that manager is still loading.
     */
    private val loadingTexture = Texture("loading.png").apply {
        setFilter(
            Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear)
    }

    /**
     * The 2x16 region is stretched to 300 wide. The left-edge origin makes scaleX grow the bar
     * from the left.
     */
    private var loadingBar = Sprite(loadingTexture, 8, 0, 2, barHeight).apply {
        setSize(300f, barHeight.toFloat())
        setOrigin(0f, 0f)
    }

    private val titleTexture = Texture("title.png").apply {
        setFilter(
            Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear)
    }
    private val titleSprite = Sprite(titleTexture).apply {
        setSize(64f, 64f)
        // A centred origin makes rotate spin the title in place.
        setOriginCenter()
    }

    /* ANIMATION */

    private var spinSpeed = 0.33f

    override fun onShow() {
        super.onShow()
        startTime = System.currentTimeMillis()
    }

    override fun onRender(delta: Float) {
        // treat a NaN progress as complete
        if (progress.isNaN()) {
            progress = 1f
        }
        elapsed += delta

        if (!loaded) {
            PhysicsGame.assets.let { manager ->
                // allow 15ms of asset load time per frame
                val endTime = System.currentTimeMillis() + 15L
                var done = false
                // This polls until manager.update() returns true or 15 ms pass. done keeps the last
                // result, and one slow call can overrun the budget.
                while (!manager.update().also { done = it } && System.currentTimeMillis() <= endTime) {
                    Thread.yield()
                }
                if (done) {
                    if (Gdx.app.logLevel >= Application.LOG_INFO) {
                        StringBuilder().append(manager.loadedAssets).append(" assets loaded in ")
                            .append(System.currentTimeMillis() - startTime).append(" ms")
                    }
                    // flag as loaded
                    loaded = true
                }
            }
        // create the app PhysicsGame and transition
        } else {
            // install the UI skin
            SkinHolder.setSkin(AppSkin())
            // create the menu system
            launcher.app.apply {
                // add the default screens
                game = PhysicsGameScreen()
                mainMenu = MenuScreen()
                settingsScreen = SettingsScreen()
                levelScreen = LevelSelectScreen(game)
                consentScreen = ConsentScreen()
                about = AboutScreen()
                // set to main screen
                setScreen(mainMenu)

                // hook up the render batch
                batch = launcher.batch
            }

            // count the number of loads the app has had
            PhysicsGame.preferences.apply {
                // The stored launch count rises by one, for example 3 to 4.
                launch = launch + 1
            }
            // setup complete transition
            launcher.setScreen(launcher.app)

            // check if the consent screen should be shown
            when {
                // already agreed: enable tracking
                ConsentScreen.agreeValue == PhysicsGame.preferences.consent -> {
                    // A stored answer is checked before the EEA test, so a user who has already
                    // answered is never asked again.
                    PhysicsGame.platform.setTrackingEnabled(true)
                }
                // already disagreed: disable tracking
                ConsentScreen.disagreeValue == PhysicsGame.preferences.consent -> {
                    PhysicsGame.platform.setTrackingEnabled(false)
                }
                // never asked and in the EEA: ask for consent
                PhysicsGame.platform.isInEea -> {
                    // Tracking is left unchanged here, and back is disabled so the consent screen
                    // can't be dismissed without an answer.
                    launcher.app.apply {
                        currentScreen?.pushScreen(consentScreen.apply {
                            backEnabled = false
                        })
                    }
                }
                // all other users get tracking enabled
                else -> {
                    PhysicsGame.platform.setTrackingEnabled(true)
                }
            }
        }

        // smooth the loading speed and advance the progress bar
        val assetProgress = PhysicsGame.assets.progress
        // This averages the old speed with asset progress per second. For example, (0.33 + 0.5 /
        // 1) / 2 = 0.415. With elapsed at 0 this gives Infinity or NaN, and a NaN progress is
        // reset at the start of the next frame.
        spinSpeed = (spinSpeed + assetProgress / elapsed) / 2f
        progress += spinSpeed * delta
        progress = minOf(progress, 1f)
        // Full asset progress forces a full bar even if the smoothed value lags.
        if (assetProgress >= 1f) {
            progress = 1f
        }

            // alpha used for the title and the bar
            val alpha = sqrt(progress)

            // title
            batch.apply {
                begin()
                titleSprite.setCenter(
                    viewport.worldWidth / 2f,
                    viewport.worldHeight / 2f)
                // Alpha is sqrt(progress), so progress 0.25 draws at 0.5.
                titleSprite.draw(batch, alpha)

                // Clamping gives 150 to 1200 degrees per second. For example, 0.016 s at speed 1
                // gives 4.8 degrees.
                val degrees = delta * 300f * spinSpeed.coerceIn(0.5f, 4f)
                if (degrees != 0f) {
                    titleSprite.rotate(degrees)
                }

                // loading bar
                loadingBar.setPosition(
                    PhysicsGame.defaultViewport.worldWidth / 2f - loadingBar.width / 2f,
                    PhysicsGame.defaultViewport.worldHeight / 20f
                )
                loadingBar.setColor(Color.OLIVE)
                loadingBar.setScale(1f, 1f)
                loadingBar.draw(batch, alpha)
                loadingBar.setColor(Color.GREEN)
                // The green pass covers progress × 300 of the olive bar, so 0.5 shows 150.
                loadingBar.setScale(progress, 1f)
                loadingBar.draw(batch, alpha)
                end()
            }
    }
}
