/*
 * Plays levels through the real input path and checks the results: launching a ball, collecting
 * stars, scoring, saving, unlocking and achievements. The GameHarness extensions here open a level
 * from the menu, map world points to screen pixels and perform level 1's launch drag.
 * ScoreServices records submitted scores and unlocked achievements as strings. Several tests call
 * level methods directly inside onGame to set play time, ricochets or stars. Two of them write
 * local level files and delete them afterwards.
 */
package com.melrifen.physics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.melrifen.physics.bodies.FlashingBumper
import com.melrifen.physics.bodies.Star
import com.melrifen.physics.bodies.TeleportBall
import com.melrifen.physics.launcher.Badge
import com.melrifen.physics.launcher.GameServices
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.LeaderboardType
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.levels.NextLevelListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Opens level [number] as a player does: once the menu's intro has played, its levels button, then the level's. */
fun GameHarness.playLevel(number: Int = 1): PhysicsGameScreen {
    frames(240)
    click(label("LEVEL "))
    // The number label's parent is the level's button.
    click(label("$number").parent)
    return onGame { PhysicsGame.app.game }
}

/** The screen point (y down) that shows world point ([x], [y]). */
fun GameHarness.at(x: Float, y: Float): IntArray = onGame {
    val v = PhysicsGame.app.game.camera.project(Vector3(x, y, 0f))
    // project gives y measured up from the bottom, and subtracting it from height turns that into
    // y measured down: with height 720, a projected y of 200 becomes screen y 520.
    intArrayOf(Math.round(v.x), Math.round(height - v.y))
}

/** Touches level 1's dashed area at (0,5), pulls 30 pixels straight down and lets go. */
fun GameHarness.launch() {
    val (x, y) = at(0f, 5f)
    // This is a 30 px drag downward on screen, and the ball then leaves upward.
    drag(x, y, x, y + 30)
}

/** Game services that record the scores submitted and the achievements unlocked. */
class ScoreServices : GameServices() {
    val calls = java.util.Collections.synchronizedList(mutableListOf<String>())
    override fun submitScore(id: LeaderboardType, score: Long) { calls += "$id $score" }
    /**
     * Entries are the leaderboard and score, or the badge alone, as their toString renders them.
     */
    override fun unlockAchievement(id: Badge) { calls += "$id" }
}

class PlayTest {
    private val services = ScoreServices()
    /**
     * This is a var because one test replaces the harness to check saved state after a restart.
     */
    private var game = GameHarness(Launcher(gameServices = services)).loaded()

    @After
    fun close() = game.close()

    /**
     * The launched ball is the body whose userData is a TeleportBall; there is none before a
     * launch or after the ball is lost.
     */
    private fun ball(screen: PhysicsGameScreen): Body? = game.onGame { screen.bodies.firstOrNull { it.userData is TeleportBall } }

    @Test
    fun pullLaunchesABallThatCollectsTheStarAndALostBallRestarts() {
        val screen = game.playLevel(1)
        val star = game.onGame { screen.level.objects.first { it is Star } }
        assertNull(ball(screen))
        game.launch()
        val ball = ball(screen)!!
        // Just after release the ball is moving up and is still below the launch point at y = 5.
        assertTrue(game.onGame { ball.linearVelocity.y > 0f && ball.position.y < 5f })
        assertTrue(game.framesUntil(300) { !star.visible })
        assertEquals(1, game.onGame { screen.ui.starBar.stars })
        // One pooled particle effect plays for the collected star.
        assertEquals(1, game.onGame { screen.particles.pooledEffects.size })
        // Moving the ball to y = -60 takes it out of the level; two frames later it is gone, and
        // the star and the star count are reset.
        game.onGame { ball.setTransform(0f, -60f, 0f) }
        game.frames(2)
        assertNull(ball(screen))
        assertTrue(star.visible)
        assertEquals(0, game.onGame { screen.ui.starBar.stars })
    }

    @Test
    fun ballInTheHatScoresShowsTheResultSavesAndUnlocksTheNextLevel() {
        val screen = game.playLevel(1)
        game.launch()
        // play time and ricochets as they stand in the frame before the ball lands
        var (time, ricochets) = 0f to 0
        assertTrue(game.framesUntil(600) {
            (screen.ui.resultScreen.dialog.stage != null).also { if (!it) { time = screen.level.playTime; ricochets = screen.level.ricochets } }
        })
        // Level 1's saved data holds one star and, in records[4], the best score.
        val score = game.onGame { screen.level.progress.dataMap.get(1) }.let {
            assertEquals(1, it.stars)
            it.records[4]
        }
        // This is the finish test's formula at s = 1 star: 112·s² + round((s+1)·10·time) +
        // 20·(s+1)·ricochets. For example, 2.5 s and 1 ricochet give 112 + 50 + 40 = 202.
        assertEquals(112 + Math.round(2 * time * 10) + 40 * ricochets, score)
        // Only the best score and the star count are submitted, with no achievement.
        assertEquals(listOf("BestScores $score", "Stars 1"), services.calls)
        assertFalse(game.onGame { screen.level.levelSelect.isLocked(2) })
        // the hat flashes in colour, still opaque
        val hat = game.onGame { screen.level.objects.first { it is FlashingBumper }.modelInstance!! }
        game.frames(20)
        // Twenty frames in, the alpha of the inside material's diffuse colour is still 1.
        assertEquals(1f, game.onGame { (hat.getMaterial("inside", true).get(ColorAttribute.Diffuse) as ColorAttribute).color.a })
        // The extra 380 frames let the result dialog finish appearing before its labels are looked
        // up.
        game.frames(380)
        game.label("WELL DONE")
        game.label("$score")
        // The next-level button is found by its listener type, not by its text.
        game.click(game.find { it.listeners.any { l -> l is NextLevelListener } })
        assertEquals(2, game.onGame { screen.level.levelNumber })
        val saved = game.onGame { screen.level.progress.dataMap.get(1) }

        game.close()
        // With fresh = false the game restarts on the same stored data, so level 1's progress and
        // the current level 2 must survive.
        game = GameHarness(fresh = false).loaded()
        assertEquals(saved, game.onGame { PhysicsGame.app.game.level.progress.dataMap.get(1) })
        assertEquals(score, game.onGame { PhysicsGame.app.game.level.progress.dataMap.get(1).records[4] })
        assertEquals(2, game.onGame { PhysicsGame.app.game.level.levelNumber })
    }

    @Test
    fun onePullThroughLevelFivesThreeStarsEndsInTheHatWithThreeStars() {
        val screen = game.playLevel(1)
        // Level 5 is loaded onto the screen that was opened for level 1.
        game.onGame { screen.level.loadLevel(5) }
        val (x, y) = game.at(3.5f, 3.5f)
        // Drags from world point (3.5, 3.5) by 35 px right and 58 px down.
        game.drag(x, y, x + 35, y + 58)
        assertTrue(game.framesUntil(600) { screen.loaded })
        assertEquals(3, game.onGame { screen.ui.starBar.stars })
        assertTrue("ThreeStars" in services.calls)
        // the result's stars grow in from 2.3, 2.5 and 2.7 s over 0.5 s: at 3.33 s all three stand at full size
        val stars = game.onGame {
            // Yields an actor and then all of its descendants, depth first.
            fun Actor.all(): Sequence<Actor> = sequenceOf(this) + ((this as? Group)?.children?.asSequence()?.flatMap { it.all() } ?: emptySequence())
            screen.ui.resultScreen.root.all().filter { it is Image && it.drawable === ui.widgets.SkinHolder.skin.getDrawable("star") }.toList()
        }
        game.frames(199)
        assertEquals(listOf(1f, 1f, 1f), game.onGame { stars.map { it.scaleX } })
    }

    @Test
    fun finishScoresStarsTimeAndRicochetsAndUnlocksAchievements() {
        val best = game.onGame {
            with(PhysicsGame.app.game) {
                // The level number and the selected stats both point at level 10, so finishLevel
                // writes its record there.
                level.setLevelNumber(10)
                level.progress.selectLevel(10)
                ui.starBar.showStars(3)
                level.playTime = 30f
                level.ricochets = 10
                level.finishLevel()
                level.progress.dataMap.get(10).records[4]
            }
        }
        // 112·3² + round(4·30 s·10) + 20·4·10 ricochets
        assertEquals(1008 + 1200 + 800, best)
        // The achievements follow the score and star submits, in this order.
        assertEquals(listOf("BestScores 3008", "Stars 3", "Rookie", "ThreeStars", "Bouncy"), services.calls)
    }

    @Test
    fun skippingALevelKeepsItsPendingBonusAndSelectsTheNextLevelsStats() {
        val screen = game.playLevel(1)
        val (left, next, selected) = game.onGame {
            with(screen.level) {
                // before is read so that only the change is counted, whatever bonus level 1
                // already held.
                val before = progress.dataMap.get(1).bonus
                pendingBonus = 5f
                changeLevel(1)
                Triple(progress.dataMap.get(1).bonus - before, progress.dataMap.get(2).bonus, progress.data === progress.dataMap.get(2))
            }
        }
        // The 5 pending points land on level 1, level 2 starts at 0, and progress.data is now
        // level 2's entry.
        assertEquals(5f, left)
        assertEquals(0f, next)
        assertTrue(selected)
    }

    @Test
    fun aBallFallingOnATeleportLeavesByTheOtherAndRicochets() {
        // Level 2 is started directly, skipping the menu.
        val screen = game.onGame { PhysicsGame.app.levelsScreen.startLevel(2); PhysicsGame.app.game }
        // teleport-in lies flat at (2,-3), teleport-out stands at (12,2)
        game.onGame { ObjectList.addObject(screen.world, TeleportBall(2f, -2f)) }
        // Passing x = 10 means the ball came out near teleport-out at x = 12.
        assertTrue(game.framesUntil(120) { screen.bodies.any { it.userData is TeleportBall && it.position.x > 10f } })
        // The teleport trip itself counts no ricochet.
        assertEquals(0, game.onGame { screen.level.ricochets })
        // then it bounces off what it meets, each bounce a ricochet
        assertTrue(game.framesUntil(300) { screen.level.ricochets > 1 })
    }

    @Test
    fun levelsLoadLocalFirstThenBundledThenTheEndLevel() {
        // Loads level n and lists its objects' ids in order.
        val ids = { n: Int -> game.onGame { with(PhysicsGame.app.game.level) { loadLevel(n); objects.map { it.id } } } }
        // A local file for level 1 is read in place of the bundled one.
        game.onGame { Gdx.files.local("levels/1").writeString("""[{"class": "Star", "id": "local", "x": 0, "y": 0}]""", false) }
        try {
            assertEquals(listOf("local"), ids(1))
            // a ball in a level file is removed like a ball left from the last play
            val stars = (1..15).joinToString("") { """{"class": "Star", "id": "s$it", "x": $it, "y": 0},""" }
            game.onGame { Gdx.files.local("levels/1").writeString("""[$stars{"class": "Ball", "id": "ball", "x": 0, "y": 5}]""", false) }
            // The Ball entry stays last in the object list, yet no TeleportBall body is left in
            // the world.
            assertEquals("ball", ids(1).last())
            val world = game.onGame { PhysicsGame.app.game.world }
            assertFalse(game.onGame { com.badlogic.gdx.utils.Array<Body>().also { world.getBodies(it) }.any { it.userData is TeleportBall } })
        } finally {
            // The local levels are deleted so that later loads read the bundled files.
            game.onGame { Gdx.files.local("levels").deleteDirectory() }
        }
        assertTrue("teleport-in" in ids(2))
        // Level 51 gets the end level, whose first object id is end.
        assertEquals("end", ids(51).first())
    }
}
