/*
 * Hosts the real launcher on a headless libGDX application and lets test threads queue work onto
 * its game thread. Inside create, construction swaps in its own graphics, input, net and GL,
 * optionally wipes settings and stats, and runs the launcher's create and resize. The constructor
 * blocks until that has finished or failed. After that, the headless loop's render only drains the
 * task queue. Every frame the game sees is an explicit launcher.render() call from frames or
 * framesUntil, so tests control time exactly.
 */
package com.melrifen.physics

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.PhysicsGame
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/**
 * Runs the real [Launcher] on libGDX's headless backend. Frames are rendered only when a test asks
 * for them, each with a fixed delta, on the game thread.
 *
 * The GL here is a renderer stand-in: every call does nothing, except that shaders report
 * "compiled", programs "linked", frame buffers "complete", and every generated name and location is
 * new, so the game's batches and shaders can be built without a GPU.
 */
class GameHarness(val launcher: Launcher = Launcher(), fresh: Boolean = true, val width: Int = 1280, val height: Int = 720,
                  before: () -> Unit = {}) {
    // Filled by test threads and drained by the game thread; a concurrent queue because both sides
    // touch it.
    private val tasks = ConcurrentLinkedQueue<() -> Unit>()
    private val app: HeadlessApplication

    /** Keeps the processor that the game installs; the headless input drops it. */
    val input = KeptInput()

    class KeptInput : MockInput() {
        var processor: InputProcessor? = null
        override fun setInputProcessor(processor: InputProcessor?) { this.processor = processor }
        override fun getInputProcessor(): InputProcessor? = processor
    }

    /** Addresses the game asked to open; the listeners of the requests it sent, left unanswered. */
    val opened = java.util.Collections.synchronizedList(mutableListOf<String>())
    val requests = java.util.Collections.synchronizedList(mutableListOf<com.badlogic.gdx.Net.HttpResponseListener>())

    /** True once the app has ended, as Gdx.app.exit() ends it. */
    @Volatile
    var exited = false

    init {
        // create runs on the application's own thread; this future carries its success, or the
        // error it threw, back to the constructor.
        val created = CompletableFuture<Unit>()
        app = HeadlessApplication(object : ApplicationListener {
            override fun create() {
                try {
                    // These are set on the game thread after the backend has installed its own, so
                    // they replace the backend's versions.
                    Gdx.gl = stubGL()
                    Gdx.gl20 = Gdx.gl
                    // Wraps the backend's graphics to report a fixed size and a constant 1/60 s
                    // delta.
                    Gdx.graphics = FixedGraphics(Gdx.graphics as MockGraphics, width, height)
                    Gdx.input = input
                    // Records opened addresses and request listeners, and sends nothing.
                    Gdx.net = object : com.badlogic.gdx.backends.headless.HeadlessNet(HeadlessApplicationConfiguration()) {
                        override fun openURI(URI: String) = opened.add(URI)
                        override fun sendHttpRequest(request: com.badlogic.gdx.Net.HttpRequest, listener: com.badlogic.gdx.Net.HttpResponseListener) {
                            requests.add(listener)
                        }
                    }
                    // With fresh set to false, a new harness starts with the settings and stats
                    // that an earlier one left behind.
                    if (fresh) {
                        // a first start: no stored settings and no saved stats
                        Gdx.app.getPreferences("com.melrifen.physics.settings").clear()
                        Gdx.app.getPreferences("com.melrifen.physics.settings").flush()
                        Gdx.files.local("stats.data").delete()
                    }
                    // Runs after the wipe and before the launcher's create, so a test can seed
                    // state that create then reads.
                    before()
                    launcher.create()
                    launcher.resize(width, height)
                    created.complete(Unit)
                } catch (t: Throwable) {
                    created.completeExceptionally(t)
                }
            }

            override fun render() {
                // Drains every queued task in each loop pass, including tasks added while
                // draining.
                while (true) (tasks.poll() ?: break)()
            }

            override fun resize(width: Int, height: Int) {}
            override fun pause() {}
            override fun resume() {}
            // Set when the loop ends, so close() does not queue work that would never run.
            override fun dispose() { exited = true }
        }, HeadlessApplicationConfiguration().apply {
            // A fast loop keeps the delay short for queued tasks; it renders no game frames
            // itself.
            updatesPerSecond = 500
            // test JVMs that run at once keep apart; starts within one JVM share the settings
            preferencesDirectory = ".prefs-test/${ProcessHandle.current().pid()}/"
        })
        // Waits up to 60 s; an error thrown in create is rethrown here wrapped in an
        // ExecutionException.
        created.get(60, TimeUnit.SECONDS)
    }

    /** Renders frames until the loading screen has given way to the game's screens. */
    fun loaded(): GameHarness {
        // Allows up to 3000 frames for loading to finish.
        check(framesUntil(3000) { PhysicsGame.app.currentScreen is MenuScreen }) { "still loading" }
        return this
    }

    /** Runs [block] on the game thread and returns its result. */
    fun <T> onGame(block: () -> T): T {
        val result = CompletableFuture<T>()
        tasks.add {
            // The error is captured so the drain loop goes on and the waiting caller receives it.
            try {
                result.complete(block())
            } catch (t: Throwable) {
                result.completeExceptionally(t)
            }
        }
        return try {
            result.get(120, TimeUnit.SECONDS)
        } catch (e: java.util.concurrent.ExecutionException) {
            // Unwraps the error, so a test sees its own assertion failure rather than the wrapper.
            throw e.cause ?: e
        }
    }

    /** Renders [count] frames of 1/60 s. */
    fun frames(count: Int = 1) = onGame { repeat(count) { launcher.render() } }

    /** Renders frames until [condition] holds, at most [max] of them; returns whether it held. */
    fun framesUntil(max: Int = 600, condition: () -> Boolean): Boolean = onGame {
        var n = 0
        // The condition is checked before each render, so at most max frames are drawn, and the
        // result is checked once more after the last one.
        while (!condition() && n++ < max) launcher.render()
        condition()
    }

    /** Sends a touch down, drags and up through the game's input processor, one frame apart. */
    fun drag(fromX: Int, fromY: Int, toX: Int, toY: Int, steps: Int = 5) {
        onGame { input.processor!!.touchDown(fromX, fromY, 0, 0) }
        frames()
        for (i in 1..steps) {
            // Intermediate points use integer division: five steps from 0 to 100 land on 20, 40,
            // 60, 80 and 100.
            onGame { input.processor!!.touchDragged(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps, 0) }
            frames()
        }
        onGame { input.processor!!.touchUp(toX, toY, 0, 0) }
        frames()
    }

    // With zero steps the loop is skipped: down, a frame, up, a frame.
    fun tap(x: Int, y: Int) = drag(x, y, x, y, 0)

    /** One touch event of [pointer] (a second finger is pointer 1) through the input processor, then a frame. */
    fun down(x: Int, y: Int, pointer: Int = 0) { onGame { input.processor!!.touchDown(x, y, pointer, 0) }; frames() }
    fun move(x: Int, y: Int, pointer: Int = 0) { onGame { input.processor!!.touchDragged(x, y, pointer) }; frames() }
    fun up(x: Int, y: Int, pointer: Int = 0) { onGame { input.processor!!.touchUp(x, y, pointer, 0) }; frames() }

    /** Taps the middle of the actor, through the input processor, as a player would. */
    fun click(actor: Actor) {
        val point = onGame {
            // Maps the actor's centre from its own coordinates to the stage and then to screen
            // pixels with y down, as touch input expects.
            actor.stage.stageToScreenCoordinates(actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2)))
        }
        tap(point.x.toInt(), point.y.toInt())
    }

    fun key(keycode: Int) {
        // Down and up go out in one task, followed by a single frame.
        onGame { input.processor!!.keyDown(keycode); input.processor!!.keyUp(keycode) }
        frames()
    }

    /** The first actor of the current screen's stage, parents before children, that [test] accepts. */
    fun find(test: (Actor) -> Boolean): Actor = onGame {
        // A depth-first walk that yields each group before its children.
        fun Actor.all(): Sequence<Actor> = sequenceOf(this) + ((this as? com.badlogic.gdx.scenes.scene2d.Group)?.children?.asSequence()?.flatMap { it.all() } ?: emptySequence())
        (input.processor as com.badlogic.gdx.scenes.scene2d.Stage).root.all().first(test)
    }

    /** The image showing the skin's drawable [name], or the label reading [text]. */
    fun image(name: String) = find { it is com.badlogic.gdx.scenes.scene2d.ui.Image && it.drawable === ui.widgets.SkinHolder.skin.getDrawable(name) }
    fun label(text: String) = find { it is com.badlogic.gdx.scenes.scene2d.ui.Label && it.text.toString() == text }

    fun close() {
        // Once the application has ended, nothing would drain the queue.
        if (exited) return
        val ended = CompletableFuture<Unit>()
        // The future completes before exit so the caller is released even though the loop stops
        // after this pass.
        tasks.add { ended.complete(Unit); app.exit() }
        ended.get(60, TimeUnit.SECONDS)
    }

    private class FixedGraphics(private val base: MockGraphics, private val w: Int, private val h: Int) : MockGraphics() {
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getBackBufferWidth() = w
        override fun getBackBufferHeight() = h
        override fun getDeltaTime() = 1f / 60f
        /**
         * The frame id is delegated to the wrapped backend graphics.
         */
        override fun getFrameId() = base.frameId
    }

    companion object {
        fun stubGL(): GL20 {
            // One counter serves every generated name and location, starting at 1 so none of them
            // is 0.
            var next = 1
            return Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
                when (method.name) {
                    "glGetShaderiv", "glGetProgramiv" -> {
                        // Writes 1 only for the compile or link status query; any other query,
                        // such as a log length, reads 0.
                        val status = args[1] as Int == GL20.GL_COMPILE_STATUS || args[1] as Int == GL20.GL_LINK_STATUS
                        (args[2] as IntBuffer).put(0, if (status) 1 else 0)
                        null
                    }
                    "glCheckFramebufferStatus" -> GL20.GL_FRAMEBUFFER_COMPLETE
                    "glGetString", "glGetShaderInfoLog", "glGetProgramInfoLog" -> ""
                    "glGetUniformLocation", "glGetAttribLocation" -> next++
                    "glGetIntegerv" -> {
                        (args[1] as IntBuffer).put(0, 16)
                        null
                    }
                    else -> when {
                        // Each glGen or glCreate call returns the next number from the counter.
                        method.name.startsWith("glGen") || method.name.startsWith("glCreate") -> next++
                        method.returnType == Boolean::class.javaPrimitiveType -> false
                        method.returnType == Int::class.javaPrimitiveType -> 0
                        method.returnType == Float::class.javaPrimitiveType -> 0f
                        else -> null
                    }
                }
            } as GL20
        }
    }
}
