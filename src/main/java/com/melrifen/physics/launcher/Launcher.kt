package com.melrifen.physics.launcher

import com.badlogic.gdx.Gdx
import app.timeline.Step
import com.melrifen.physics.BaseScreen
import com.melrifen.physics.GameSettings
import com.melrifen.physics.tween.RgbTweenAccessor
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.Application
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.net.HttpRequestBuilder
import common.scene.Analytics
import java.util.Locale

/**
 * Constructor arguments go into PhysicsGame's shared fields in init, so the rest of the app reads
 * them from PhysicsGame rather than from this object.
 */
class Launcher(
        platform: Platform = Platform(),
        analytics: Analytics = Analytics(),
        gameServices: GameServices = GameServices()
) : ApplicationListener {

    init {
        PhysicsGame.platform = platform
        PhysicsGame.analytics = analytics
        PhysicsGame.gameServices = gameServices
    }

    /**
     * The batch for drawing the current screen.
     */
    lateinit var batch: SpriteBatch

    /**
     * The app object itself.
     */
    lateinit var app: PhysicsGame

    // viewport whose camera matrix is applied to the batch
    private val viewport = PhysicsGame.defaultViewport
    // colors and texture drawn behind the screens
    private val palette = Resources()
    // the LoadingScreen instance
    private lateinit var loadingScreen: LoadingScreen
    // the active screen that receives the lifecycle calls
    private var screen: BaseScreen = BaseScreen()

    /**
     * Initializes the app and shows the loading screen.
     */
    override fun create() {
        // initialize the user preferences
        PhysicsGame.preferences = GameSettings()
        // use the locale country as a first guess whether the user is in the EEA
        PhysicsGame.platform.let { platform ->
            val country = (Locale.getDefault().country ?: "").toUpperCase()
            if (Gdx.app.logLevel >= Application.LOG_INFO) {
                StringBuilder("locale country: ").append(country)
            }
            // An empty or unlisted country gives false here, and only a false value can later be
            // replaced by the server's answer in Platform.
            platform.inEea = platform.eeaCountries.contains(country)
        }
        // ask the ad service whether the request comes from the EEA
        val request = HttpRequestBuilder().newRequest().method("GET")
                .url("https://adservice.google.com/getconfig/pubvendors").build()
        // PhysicsGame.platform is the listener, so its response and failure handlers decide the
        // final inEea value.
        Gdx.net.sendHttpRequest(request, PhysicsGame.platform)
        // catch the back key
        Gdx.input.setCatchBackKey(true)
        // create a shared batch used between all the screens
        batch = SpriteBatch()
        // register a tween accessor for colors
        Step.registerAccessor(Color::class.java, RgbTweenAccessor())
        Step.setAttributesLimit(4)
        // create the app
        app = PhysicsGame()
        // create the LoadingScreen
        loadingScreen = LoadingScreen(this)
        // set the LoadingScreen
        setScreen(loadingScreen)
    }

    /**
     * The viewport is updated before the batch reads the camera matrix, so the batch never draws
     * with the old size; update's true argument recentres the camera.
     */
    override fun resize(width: Int, height: Int) {
        // update the viewport to the new screen size
        PhysicsGame.defaultViewport.update(width, height, true)
        // draw with the viewport camera's matrix
        batch.projectionMatrix = viewport.camera.combined
        // notify the screens of the change
        screen.onResize(width, height)
    }

    /**
     * The palette background fills the whole world area before the active screen renders, so every
     * screen draws on top of it. palette.colors needs at least two entries.
     */
    override fun render() {
        batch.apply {
            // clear the display to the palette background color
            Gdx.gl.glClearColor(palette.colors[0].r, palette.colors[0].g, palette.colors[0].b, 1F)
            // color and depth buffer bits
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

            begin()
            // tint with the second palette color
            color = palette.colors[1]

            palette.texture.let { solid ->
                val w = PhysicsGame.defaultViewport.worldWidth
                val h = PhysicsGame.defaultViewport.worldHeight
                draw(solid, 0F, 0F, w, h)
            }
            end()
        }
        screen.onRender(Gdx.graphics.deltaTime)
    }

    override fun pause() {
        screen.onPause()
    }

    override fun resume() {
    }

    override fun dispose() {
        PhysicsGame.assets.dispose()
        PhysicsGame.instance.apply {
            batch?.dispose()
            currentScreen?.onResume()
        }
    }

    /**
     * The old screen gets onPause then onResume before it is replaced. The initial plain
     * BaseScreen means the first call always has a screen to pause.
     */
    fun setScreen(newScreen: BaseScreen) {
        // remove the current screen
        screen.onPause(); screen.onResume()
        // set the new screen
        screen = newScreen
        // show the new screen
        screen.onShow()
        // rerun resize processing for the new screen
        screen.onResize(
                Gdx.graphics.width,
                Gdx.graphics.height
        )
    }
}
