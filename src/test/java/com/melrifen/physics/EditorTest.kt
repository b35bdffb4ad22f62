/*
 * Drives the debug level editor through touches, and checks tool switching, selection handles,
 * dragging, rotation snapping, resizing and deletion. Each test starts a launcher, opens a level
 * and double-taps empty space to enter edit mode. Helpers turn world points into screen pixels
 * through the game camera. Every read of bodies or screen state goes through onGame, because those
 * objects belong to the game thread. A fixture whose user data is an Int counts as a handle; the
 * one that isn't is the body's box.
 */
package com.melrifen.physics

import app.timeline.ActionUtils
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.PolygonShape
import com.melrifen.physics.input.DragController
import com.melrifen.physics.input.RemoveTool
import com.melrifen.physics.input.TapTool
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.Platform
import com.melrifen.physics.levels.DeleteTool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The level editor of debug builds, driven by touches on a level. */
class EditorTest {
    private var harness: GameHarness? = null
    /**
     * Throws if start() has not run yet.
     */
    private val game get() = harness!!
    /** The game screen; read it on the game thread only. */
    private val screen get() = PhysicsGame.app.game

    @After
    fun close() { harness?.close() }

    /** Starts the launcher and level [level] as the level select does. */
    private fun start(level: Int = 1, debug: Boolean = true) {
        // The platform's debug flag decides whether the editor exists; releaseBuildHasNoEditor
        // starts with it off.
        harness = GameHarness(Launcher(Platform().apply { isDebug = debug })).loaded()
        game.onGame { PhysicsGame.app.levelsScreen.startLevel(level) }
        // Two frames let the level's screen take over before the first touch.
        game.frames(2)
    }

    /** The screen point of world point ([x], [y]), y down. */
    private fun at(x: Float, y: Float): IntArray = game.onGame { project(x, y) }

    private fun project(x: Float, y: Float): IntArray {
        val v = screen.camera.project(Vector3(x, y, 0f))
        // The camera projects with y up from the bottom, and input rows run top-down, so y is
        // flipped against the harness height: a projected y of 100 becomes row 620 of 720.
        return intArrayOf(Math.round(v.x), Math.round(game.height - v.y))
    }

    /** The screen point [r] from the centre of [b] at [deg] degrees. */
    private fun around(b: Body, r: Float, deg: Float) =
        game.onGame { project(b.position.x + r * MathUtils.cosDeg(deg), b.position.y + r * MathUtils.sinDeg(deg)) }

    // these read game objects: call them on the game thread
    private fun obj(id: String) = screen.level.objects.first { it.id == id }

    private fun body(id: String): Body = obj(id).body

    /**
     * Counts the selection handles: a selected body has four, an unselected one none.
     */
    private fun handles(b: Body) = b.fixtureList.count { it.userData is Int }

    /** Half the extent of the body's box fixture along its local x and y. */
    private fun box(b: Body): Vector2 {
        // The largest local x and y over the box's vertices are its half-extents when the box is
        // centred on the body; the maximum starts at zero.
        val shape = b.fixtureList.first { it.userData !is Int }.shape as PolygonShape
        val v = Vector2()
        val max = Vector2()
        for (i in 0 until shape.vertexCount) { shape.getVertex(i, v); max.set(Math.max(max.x, v.x), Math.max(max.y, v.y)) }
        return max
    }

    /** Two taps on an empty spot, the second at once. */
    private fun doubleTap(x: Float = 0f, y: Float = -2f) {
        val p = at(x, y)
        // Both touches are sent in a single game-thread task with no frame between them, so the
        // second one follows the first at once.
        game.onGame { repeat(2) { with(game.input.processor!!) { touchDown(p[0], p[1], 0, 0); touchUp(p[0], p[1], 0, 0) } } }
        game.frames()
    }

    private fun tap(p: IntArray) = game.tap(p[0], p[1])

    /** A drag of pointer 0 held long enough to count as more than a quick touch. */
    private fun slowDrag(from: IntArray, to: IntArray) {
        game.down(from[0], from[1])
        // Four moves at quarter steps, using integer division: from 100 to 200 they land on 125,
        // 150, 175 and 200.
        for (i in 1..4) game.move(from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4)
        // The pause before lifting stops the gesture from counting as a quick touch.
        Thread.sleep(250)
        game.up(to[0], to[1])
    }

    @Test
    fun doubleTapEntersEditModeAndRestartLeavesIt() {
        start()
        // The star is moved away first, so the assertion below shows that entering edit mode puts
        // it back at (0, 1).
        game.onGame { body("star").setTransform(5f, 5f, 0f) }
        doubleTap()
        game.onGame {
            assertTrue(screen.state is RemoveTool)
            assertTrue(screen.ui.toolbar.stage != null)
            assertTrue(screen.paused)
            assertFalse(screen.ui.pauseButton.isVisible)
            assertEquals(Vector2(0f, 1f), body("star").position)
        }
        // back to playing: the pause panel's restart hands over to the tap tool
        game.key(Input.Keys.ESCAPE)
        // Sixty frames let the pause panel finish appearing before its restart button is clicked.
        game.frames(60)
        game.click(game.image("button-restart-up"))
        game.onGame {
            assertTrue(screen.state is TapTool)
            assertTrue(screen.ui.toolbar.stage == null)
            assertFalse(screen.paused)
        }
    }

    @Test
    fun tapSelectsWithHandlesAndDragMovesKeepingGrabOffset() {
        start(3)
        // Enters edit mode from an empty spot on level 3.
        doubleTap(8f, -2f)
        // the platform's rotor is nested in it: it is selected but stays put
        val rotor = game.onGame { (obj("platform") as com.melrifen.physics.bodies.Platform).rotor.body }
        val c = at(-6f, -4f)
        tap(c)
        // Selecting the rotor gives it four handles.
        assertEquals(4, game.onGame { handles(rotor) })
        val off = at(-4f, -2f)
        game.drag(c[0], c[1], off[0], off[1])
        // The drag leaves the rotor where it was, because it is nested in the platform.
        assertEquals(Vector2(-6f, -4f), game.onGame { rotor.position })
        // The pause keeps the next tap from joining the previous touches into a multi-tap.
        Thread.sleep(250)
        val beam = game.onGame { body("beam-1") }
        tap(at(-12f, 0f))
        game.onGame {
            assertTrue(screen.state is DragController)
            assertEquals(4, handles(beam))
            assertEquals(0, handles(rotor))
        }
        // grabbed one unit right of its centre
        val from = at(-11f, 0f)
        val to = at(-9f, 2f)
        game.drag(from[0], from[1], to[0], to[1])
        game.onGame {
            // Grabbed at -11, one unit right of the centre at -12, and moved by (+2, +2), so the
            // centre ends at (-10, 2).
            assertEquals(-10f, beam.position.x, 0.1f)
            assertEquals(2f, beam.position.y, 0.1f)
            assertTrue(screen.state is DragController)
            assertEquals(4, handles(beam))
        }
    }

    @Test
    fun quickTapsInEditMode() {
        start()
        doubleTap()
        val star = game.onGame { body("star") }
        val p = at(0f, 1f)
        val empty = at(0f, -2f)
        tap(p)
        // a quick tap on empty space drops the selection
        game.onGame { with(game.input.processor!!) { touchDown(empty[0], empty[1], 0, 0); touchUp(empty[0], empty[1], 0, 0) } }
        game.onGame {
            assertTrue(screen.state is RemoveTool)
            assertEquals(0, handles(star))
        }
        // Separates the coming taps from the one before.
        Thread.sleep(250)
        val count = game.onGame { screen.world.bodyCount }
        // select, then two more quick taps: the third deletes the body
        game.onGame { repeat(3) { with(game.input.processor!!) { touchDown(p[0], p[1], 0, 0); touchUp(p[0], p[1], 0, 0) } } }
        // One frame lets the deletion take effect before the body count is read.
        game.frames()
        game.onGame {
            assertTrue(screen.state is RemoveTool)
            assertEquals(count - 1, screen.world.bodyCount)
        }
    }

    /** A batch that keeps the turn, in degrees, of each [arrow] sprite drawn with it. */
    private class ArrowBatch(private val arrow: Sprite) : SpriteBatch() {
        /**
         * Turns are kept in draw order, one per arrow sprite.
         */
        val turns = mutableListOf<Float>()
        override fun draw(texture: Texture, v: FloatArray, offset: Int, count: Int) {
            // A SpriteBatch vertex is five floats (x, y, colour, u, v), so offsets 3 and 4 are the
            // first vertex's texture coordinates and identify the arrow. Offsets 15 and 16 are the
            // fourth vertex's position; the edge from the first vertex to the fourth gives the
            // sprite's turn.
            if (v[offset + 3] == arrow.u && v[offset + 4] == arrow.v2) turns += MathUtils.atan2(v[offset + 16] - v[offset + 1], v[offset + 15] - v[offset]) * MathUtils.radDeg
        }
    }

    @Test
    fun eachResizeArrowIsDrawnTurnedToItsOwnHandle() {
        start()
        doubleTap()
        tap(at(6f, -2f))
        val (drawn, handles) = game.onGame {
            val batch = ArrowBatch(ActionUtils.sprite("resize", 1f))
            // Reflection swaps the screen's private batch for one render, so every draw of that
            // frame passes through ArrowBatch.
            PhysicsGameScreen::class.java.getDeclaredField("spriteBatch").apply { isAccessible = true }.set(screen, batch)
            screen.onRender(1 / 60f)
            val beam = body("beam-right")
            // Each handle's expected arrow angle is the body angle plus 90 degrees per handle
            // index plus 90, listed in fixture order to match the draw order.
            batch.turns to beam.fixtureList.mapNotNull { it.userData as? Int }.map { beam.angle * MathUtils.radDeg + it * 90f + 90f }
        }
        assertEquals(4, drawn.size)
        // The difference is wrapped into -180 to 180 before comparing: a drawn 450 against an
        // expected 90 gives (360 % 360 + 540) % 360 - 180 = 0.
        for (i in drawn.indices) assertEquals(0f, ((drawn[i] - handles[i]) % 360f + 540f) % 360f - 180f, 0.01f)
    }

    @Test
    fun releaseBuildHasNoEditor() {
        start(debug = false)
        doubleTap()
        game.onGame {
            assertTrue(screen.state is TapTool)
            assertTrue(screen.ui.toolbar.stage == null)
            assertFalse(screen.paused)
        }
    }

    @Test
    fun rotateSnapsResizeAndStretchFollowTheFixtures() {
        start()
        doubleTap()
        val beam = game.onGame { body("beam-right") }
        val wall = game.onGame { obj("beam-right") }
        tap(at(6f, -2f))
        // a turn of 40 degrees off the body, from -15 to 25, snaps to 30
        slowDrag(around(beam, 4f, 90f), around(beam, 4f, 130f))
        game.onGame {
            // The body angle is in radians, so the expected 30 degrees is converted.
            assertEquals(30f * MathUtils.degRad, beam.angle, 0.01f)
            assertTrue(screen.state is DragController)
        }
        // a second finger pulls from 2 to 4 units off the centre: (4 + 1) / (1 + 2) wider
        val centre = at(6f, -2f)
        // Pointer 0 rests on the centre, so the second finger's motion reads as a pinch rather
        // than a drag.
        game.down(centre[0], centre[1])
        val a = around(beam, 2f, 90f)
        val b = around(beam, 4f, 90f)
        game.down(a[0], a[1], 1)
        game.move(b[0], b[1], 1)
        Thread.sleep(250)
        // The second finger lifts first, then the first.
        game.up(b[0], b[1], 1)
        game.up(centre[0], centre[1])
        game.onGame {
            // A width of 10 matches a box half-extent of 5, while the half-height stays at 0.15.
            assertEquals(10f, wall.width, 0.1f)
            assertEquals(5f, box(beam).x, 0.1f)
            assertEquals(0.15f, box(beam).y, 0.01f)
            assertTrue(screen.state is DragController)
        }
        // the right handle, 5.5 off the centre, pulled to 7.5: (7.5 - 0.5) / (5.5 - 0.5) longer
        slowDrag(around(beam, 5.5f, 30f), around(beam, 7.5f, 30f))
        game.onGame {
            // The tolerance is a little wider here than for the pinch.
            assertEquals(14f, wall.width, 0.15f)
            assertEquals(7f, box(beam).x, 0.1f)
            // A stretch along the box's length leaves the height at 0.3.
            assertEquals(0.3f, wall.height, 0.01f)
        }
    }

    @Test
    fun eraserAndLongPressDelete() {
        start()
        doubleTap()
        val count = game.onGame { screen.world.bodyCount }
        val eraser = game.onGame { screen.ui.toolbar.eraser.actor }
        // With the eraser on, a single tap on the star's spot removes one body.
        game.click(eraser)
        tap(at(0f, 1f))
        game.onGame {
            assertEquals(count - 1, screen.world.bodyCount)
            assertTrue(screen.state is RemoveTool)
        }
        // The eraser is clicked again before the long press.
        game.click(eraser)
        // held still for over half a second: the delete tool takes the body
        val p = at(-6f, -2f)
        game.down(p[0], p[1])
        // Over half a second with no movement counts as a long press.
        Thread.sleep(600)
        game.up(p[0], p[1])
        game.frames(3)
        game.onGame {
            assertTrue(screen.state is DeleteTool)
            assertTrue(screen.paused)
            assertEquals(count - 2, screen.world.bodyCount)
        }
        // A tap on empty space hands control from the delete tool back to the remove tool.
        tap(at(0f, -2f))
        assertTrue(game.onGame { screen.state is RemoveTool })
    }
}
