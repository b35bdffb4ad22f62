/*
 * Game screen that owns the Box2D world, a perspective camera with shadowed lighting, the 2D
 * sprite and particle drawing, and the HUD stage. Each onRender frame destroys queued bodies,
 * restarts the level if a TeleportBall has fallen, and refreshes the body list. It then renders
 * the models and 3D particles, renders the shadow map, and draws the 2D overlays. Only after
 * drawing does it step physics and tweens, unless paused, before acting and drawing the HUD. Touch
 * input goes to the TouchHandler in state, which changeState swaps by cancelling the old handler
 * before starting the new one.
 */
package com.melrifen.physics

import app.timeline.ActionUtils
import com.melrifen.physics.bodies.AnimatedObject
import com.melrifen.physics.bodies.DashedArea
import com.melrifen.physics.bodies.PhysicsObject
import com.melrifen.physics.bodies.TeleportBall
import com.melrifen.physics.input.BodyTouchListener
import com.melrifen.physics.input.InputHandlers
import com.melrifen.physics.input.TouchHandler
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.levels.ActorHost
import com.melrifen.physics.levels.CrosshairCursor
import com.melrifen.physics.levels.DeleteTool
import com.melrifen.physics.levels.HudStage
import com.melrifen.physics.levels.pauseMenu
import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.RenderableProvider
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight
import com.badlogic.gdx.graphics.g3d.particles.batches.BufferedParticleBatch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer
import com.badlogic.gdx.physics.box2d.CircleShape
import com.badlogic.gdx.physics.box2d.World
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.physics.box2d.BodyDef
import kotlin.math.pow

/**
 * The no-argument constructor goes through the three-argument one, which always passes 10 rows and
 * 10 columns here.
 */
class PhysicsGameScreen private constructor(private val rows: Int, private val cols: Int) : BaseScreen() {
    private val spriteBatch = SpriteBatch()
    private val modelBatch = ModelBatch()
    val camera = PerspectiveCamera()
    val level = Level(this)
    val ui = HudStage(this)
    private val useShadows = true
    // shadow map resolution picked from the display size
    private val shadowMapSize = when (Gdx.graphics.width) {
        in 0..320 -> 256
        in 321..719 -> 512
        else -> 1024
    }
    private val hudRenderer = CrosshairCursor()
    /**
     * Depth map of shadowMapSize square, covering a 20 by 20 viewport between near 1 and far 300.
     * It is typed as DirectionalLight, so the checks against DirectionalShadowLight below are what
     * give access to its shadow methods.
     */
    private val shadowLight: DirectionalLight = DirectionalShadowLight(shadowMapSize, shadowMapSize, 20f, 20f, 1f, 300f)
    private val environment = Environment().apply {
        val v = 0.3f
        // A grey key light pointing almost straight down.
        shadowLight.set(v, v, v, 0.001f, -1f, -0.001f)
        set(ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f))
        add(shadowLight)
        if (shadowLight is DirectionalShadowLight) {
            // Setting shadowMap makes the model batch's shaders sample this light's depth map when
            // rendering with this environment.
            shadowMap = shadowLight
        }
        // A second, weaker directional light from another angle that casts no shadow.
        add(
            DirectionalLight().set(
                0.2f,
                0.2f,
                0.2f,
                0.25f,
                -1f,
                1f
            )
        )
    }
    /**
     * Depth-only shaders for the shadow pass in onRender.
     */
    private val shadowBatch = ModelBatch(com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider())
    /**
     * Cleared and refilled every frame with the model instances of the visible bodies.
     */
    private val renderables = Array<RenderableProvider>()
    val tweens = ObjectList()
    val controller = InputHandlers(this)
    var state: TouchHandler = controller.selectionHandler
    val aimLine = AimingLine(Color.BLACK)
    val lastShotLine = AimingLine(Color.WHITE)
    /**
     * Gravity of 9.81 pointing down the y axis, with sleeping bodies allowed.
     */
    val world = World(Vector2(0f, -9.81f), true)
    val groundBody: Body = world.createBody(BodyDef().apply { type = BodyDef.BodyType.StaticBody })
    private val physicsStepper = PhysicsStepper()
    /**
     * Bodies queued here are destroyed at the start of the next onRender, outside the world step.
     */
    val bodiesToDestroy = Array<Body>(true, 16, Body::class.java)
    val bodies = Array<Body>(true, 16, Body::class.java)
    /**
     * Through ParticleEffectManager's public constructor, the pool gets capacity 3 and maximum 12
     * regardless of these arguments.
     */
    val particles = ParticleEffectManager(PhysicsGame.assets.particleEffect.get(), 0, 0, 6)
    private val contactListener = GameContactListener(this)
    val particleManager: ParticleManager = PhysicsGame.assets.particleManager
    private val arrowSprite: Sprite = ActionUtils.sprite("resize", 1f)
    private val arrowPosition = Vector2()
    var paused = false
    var loaded = false
    var debugRenderer: Box2DDebugRenderer? = null

    fun changeState(newState: TouchHandler) {
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            "$state -> $newState"
        }
        // The old handler is cancelled before the field changes and the new one is started after,
        // so only one handler is ever active.
        this.state.onCancel()
        this.state = newState
        this.state.onStart()
    }

    /**
     * Makes [newState] the current touch handler; the handlers switch between each other through
     * this, as through [changeState].
     */
    @JvmName("switchState")
    fun setState(newState: TouchHandler) = changeState(newState)

    /** Pauses or resumes the game, as [updatePaused] does; the editor's handlers call this. */
    @JvmName("switchPaused")
    fun setPaused(paused: Boolean) = updatePaused(paused)

    fun updatePaused(paused: Boolean) {
        this.paused = paused
        // The pause button is hidden while paused.
        ui.pauseButton.isVisible = !paused
    }

    fun reset(loadAssets: Boolean = false) {
        // Activates the selection handler before rebuilding, then refills bodies, because the
        // rebuild replaces the world's bodies.
        controller.selectionHandler.activate()
        level.rebuildWorld(loadAssets)
        world.getBodies(bodies)

        bodies.forEach { body ->
            val bodyData = ObjectList.getBodyUserData(body) as? AnimatedObject
            if (bodyData != null) {
                // Restarts each animated object's timing from now at normal forward speed. reverse
                // sets the same fields with speed -0.5.
                bodyData.prev = System.nanoTime()
                bodyData.speed = 1.0f
            }
        }
    }

    override fun onRender(delta: Float) {
        // Destroying here, before the step and before getBodies, means no destroyed body stays in
        // the list used for drawing.
        bodiesToDestroy.forEach { world.destroyBody(it) }
        bodiesToDestroy.clear()
        // A TeleportBall whose position.y drops below -50 restarts the level.
        bodies.find { it.userData is TeleportBall && it.position.y < -50f }?.let {
            // The fall test uses the list from the previous frame; reset refills it itself.
            reset()
        }
        world.getBodies(bodies)

        renderables.clear()
        bodies.forEach { body ->
            val physicsObject = ObjectList.getBodyUserData(body) as? PhysicsObject
            if (physicsObject != null) {
                if (physicsObject.modelInstance != null && physicsObject.visible) {
                    // Gets a zero delta while paused, so models stay in sync without advancing.
                    physicsObject.syncModel(physicsObject.modelInstance, if (!paused) delta else 0f)
                    renderables.add(physicsObject.modelInstance)
                }
            }
        }

        modelBatch.begin(camera)
        renderables.forEach { modelBatch.render(it, environment) }
        // The 3D particle batches are begun inside the model pass and rendered as one more
        // provider before it ends.
        for (b in particleManager.batches) b.begin()
        if (!paused) {
            for (entry in particleManager.effects) {
                with(entry.value) {
                    // Walks backwards so that removeIndex on a finished effect does not skip the
                    // next one.
                    var i = active.size - 1
                    while (i >= 0) {
                        active.get(i).apply {
                            update()
                            if (isComplete) {
                                if (Gdx.app.logLevel >= Application.LOG_INFO) {
                                    "effect isComplete ${active.get(i)} [$i]"
                                }
                                // A finished effect is returned to its pool and removed from the
                                // active list, so it is updated only once after completing.
                                free(this)
                                active.removeIndex(i)
                            }
                        }
                        i--
                    }
                }
            }
        }
        particleManager.drawAll()
        particleManager.endBatches()
        modelBatch.render(particleManager)
        modelBatch.end()

        // The shadow pass runs after the model pass, so models are lit with the depth map rendered
        // in the previous frame.
        if (shadowLight is DirectionalShadowLight) {
            with(shadowLight) {
                val center = Vector3.Zero
                val direction = camera.direction
                // Keeps the shadow camera centred on the world origin.
                update(center, direction)
                begin()
                // Inside with(shadowLight), this.camera is the shadow light's own camera, not the
                // screen's camera.
                shadowBatch.begin(this.camera)
                shadowBatch.render(renderables)
                shadowBatch.end()
                end()
            }
        }
        // Uses camera.combined, set in onResize, so sprites are drawn in world units.
        spriteBatch.begin()
        aimLine.draw(spriteBatch)
        lastShotLine.draw(spriteBatch)
        bodies.forEach { body ->
            val userData = ObjectList.getBodyUserData(body) as? PhysicsObject
            if (userData != null) {
                userData.draw(spriteBatch, delta)
            }
            body.fixtureList.forEach { fixture ->
                if (fixture.userData is Int) {
                    val data = fixture.userData as Int
                    val shape = fixture.shape as CircleShape
                    arrowPosition.set(shape.position)
                    // Moves the circle's local centre into world coordinates.
                    body.transform.mul(arrowPosition)
                    arrowSprite.setCenter(arrowPosition.x, arrowPosition.y)
                    // With body.angle 0 and data 1 the rotation is 180.
                    arrowSprite.setRotation(body.angle * MathUtils.radiansToDegrees + data * 90f + 90f)
                    arrowSprite.draw(spriteBatch)
                }
            }
        }
        // A zero delta while paused freezes the 2D effects but still draws them.
        particles.updateAndDraw(spriteBatch, if (!paused) delta else 0f)
        // The crosshair is drawn only while a BodyTouchListener is the current handler.
        if (state is BodyTouchListener) hudRenderer.draw(spriteBatch)
        (state as? DeleteTool)?.draw(spriteBatch)
        spriteBatch.end()
        // The debug overlay is drawn only when a renderer has been assigned.
        debugRenderer?.render(world, camera.combined)


        if (!paused) {
            // Physics runs after drawing, so each frame shows the positions from the previous
            // step.
            physicsStepper.step(world, delta)
            tweens.update(delta)
            // Play time and pendingBonus grow only while the result dialog is not showing.
            if (!ActionUtils.isShown(ui, ui.resultScreen.dialog)) {
                level.pendingBonus += delta
                level.playTime += delta
            }
        }
        // The HUD acts and draws even while paused, so the pause menu stays usable.
        ui.act()
        ui.draw()
    }

    fun reverse() {
        bodies.forEach { body ->
            val bodyData = body.userData as? AnimatedObject
            if (bodyData != null) {
                bodyData.prev = System.nanoTime()
                bodyData.speed = -0.5f
            }
        }
    }


    override fun onResize(width: Int, height: Int) {
        super.onResize(width, height)
        camera.viewportWidth = width.toFloat()
        camera.viewportHeight = height.toFloat()
        val fieldOfView = 30f
        camera.fieldOfView = fieldOfView
        val ratio = camera.viewportWidth / camera.viewportHeight
        // The distance grows with the column count; with 10 columns it is 10 * 110 / 30 ≈ 36.67.
        val columnDistance = cols * (110f / fieldOfView)
        // Screens no narrower than 0.5625 (9:16) get no extra distance. At ratio 0.45, (0.1125 *
        // 57)^1.2 ≈ 9.3, giving a distance of about 46.
        val narrowExtra = if (ratio > 0.5625f) {
            0f
        } else ((0.5625f - ratio).toDouble() * 57.0).pow(1.2).toFloat()
        val distance = columnDistance + narrowExtra
        // The camera sits at height 240 / 30 = 8, looking at the origin.
        camera.position.set(0f, 240f / fieldOfView, distance)
        camera.lookAt(0f, 0f, 0f)
        camera.near = 0.1f
        // The far plane scales with the distance, so the whole scene stays inside it.
        camera.far = distance * 20f
        camera.update(true)

        hudRenderer.aspect = ratio
        // Keeps the crosshair's height matched to the screen's aspect ratio.
        hudRenderer.height = com.badlogic.gdx.math.MathUtils.round(hudRenderer.width / ratio)
        spriteBatch.projectionMatrix = camera.combined
        particleManager.batches.forEach {
            // Only buffered particle batches receive the camera.
            if (it is BufferedParticleBatch) it.setCamera(camera)
        }

        // Input is handed back to the HUD stage on every resize.
        Gdx.input.setInputProcessor(ui)
    }

    override fun onPause() {
        level.progress.pause()
        if (!ActionUtils.isShown(ui, ui.resultScreen.dialog)) {
            // The pause menu opens only when neither the result dialog nor an ActorHost is already
            // on the stage.
            if (ui.actors.find { it is ActorHost } == null) {
                ActionUtils.show(ui, ui.levelPanel.pauseMenu())
                updatePaused(true)
            }
        }
    }

    init {
        // Runs after every property above is set, so the rebuild can use the world, the camera and
        // the other fields.
        level.rebuildWorld()

        world.setContactListener(contactListener)
        if (PhysicsGame.preferences.signInOnStart) {
            if (!PhysicsGame.gameServices.isSignedIn) PhysicsGame.gameServices.signIn()
            // The flag is cleared whether or not the sign-in succeeds, so it is tried only once.
            PhysicsGame.preferences.signInOnStart = false
        }

    }

    /**
     * The rows and cols arguments are ignored; the grid is always 10 by 10.
     */
    constructor(rows: Int, cols: Int, defaultsMask: Int) : this(10, 10)

    constructor() : this(0, 0, 3)
}
