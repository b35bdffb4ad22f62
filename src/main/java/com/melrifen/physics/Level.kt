/*
 * Loads, rebuilds and scores the levels of a Box2D physics game. The current level number is kept
 * in preferences. loadLevel banks the pending bonus into the stats of the level being left,
 * switches the number, reads the new level's objects as JSON, and calls rebuildWorld to recreate
 * bodies and joints in the game's world and reset the UI. finishLevel turns stars, playTime and
 * ricochets into a score, updates the per-level records in StatsStore, and sends the totals and
 * achievements to PhysicsGame.gameServices. progress.selectLevel must be called for the right
 * level before its data is read or saved.
 */
package com.melrifen.physics

import com.melrifen.physics.bodies.DashedArea
import com.melrifen.physics.bodies.PhysicsJson
import com.melrifen.physics.bodies.PhysicsObject
import com.melrifen.physics.bodies.Star
import com.melrifen.physics.bodies.TeleportBall
import com.melrifen.physics.joints.JointDefinition
import com.melrifen.physics.launcher.Badge
import com.melrifen.physics.launcher.LeaderboardType
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.plus
import com.melrifen.physics.launcher.resetStage
import com.melrifen.physics.levels.LevelSelect
import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Joint
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.ObjectMap
import java.io.InputStream

/**
 * folderName only chooses the info file; the public constructor passes "levels".
 */
class Level private constructor(val game: PhysicsGameScreen, folderName: String) {

    constructor(game: PhysicsGameScreen) : this(game, "levels")

    private val folderName: String
    /**
     * selectLevel decides which level's stats data and save refer to.
     */
    val progress = StatsStore()
    internal val serializer = PhysicsJson()
    val infoFile: String
    val levelInfo: LevelInfo
    val levelSelect: LevelSelect

    /**
     * Declared var because loadLevel replaces the whole array with the deserialized one.
     */
    var objects = Array<PhysicsObject>(true, 16, PhysicsObject::class.java)
    val bodies = Array<Body>(true, 16, Body::class.java)
    /**
     * Scratch array that rebuildWorld fills from the world before destroying joints.
     */
    val joints = Array<Joint>(true, 16, Joint::class.java)

    /**
     * Extra bonus earned during the current attempt; it is added to the level's stats on a reload
     * or a finish, then zeroed.
     */
    var pendingBonus = 0f
    var playTime = 0f
    var ricochets = 0

    var levelNumber: Int
        private set
    /**
     * For example, level 7 gives "levels/7".
     */
    val levelPath: String get() = "levels/" + levelNumber

    private val endLevelPath = "levels/end"

    init {
        this.folderName = folderName
        infoFile = folderName + ".info"
        // Read once at construction; its count sets how many levels LevelSelect offers.
        levelInfo = serializer.fromJson(LevelInfo::class.java, Gdx.files.internal(infoFile))
        levelSelect = LevelSelect(progress, levelCount = levelInfo.count)

        levelNumber = PhysicsGame.preferences.currentLevel
        // The stats read before the first level loads are that level's.
        progress.selectLevel(levelNumber)
    }

    /**
     * The level set read from the info file.
     */
    val levels: LevelInfo
        get() = levelInfo

    /**
     * Also writes the preference, so the number survives a restart.
     */
    fun setLevelNumber(number: Int) {
        PhysicsGame.preferences.currentLevel = number
        levelNumber = number
    }

    /**
     * Defaults to the current number, so loadLevel() restarts the level. Order matters: the old
     * level's stats are selected and saved before the number changes, then the new level is
     * selected.
     */
    fun loadLevel(number: Int = levelNumber, reload: Boolean = true) {
        // levelNumber still holds the level being left here.
        val levelStats = progress.selectLevel(levelNumber)
        if (reload) {
            levelStats.data.bonus += pendingBonus
            levelStats.save()
        }
        pendingBonus = 0f
        ricochets = 0

        setLevelNumber(number)
        progress.selectLevel(number)
        objects.clear()

        val t = System.nanoTime()
        // Prefer a locally stored level, then the bundled one, then the end level
        val stream: InputStream? = try {
            Gdx.files.local(levelPath).read()
        } catch (e: Exception) {
            try {
                Gdx.files.internal(levelPath).read()
            } catch (ex: Exception) {
                Gdx.files.internal(endLevelPath).read()
            }
        }
        // use closes the stream. If the end level cannot be read either, the exception from that
        // last read propagates.
        stream?.use {
            objects = serializer.fromJson(objects.javaClass, it)
        }

        // Nanoseconds divided by one million gives milliseconds, e.g. 2_500_000 ns formats as
        // 2.50.
        val dt = System.nanoTime() - t
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            val message = "Level loaded" + " in " +
                    String.format("%.2f", dt / 1000_000f) + " ms"
        }

        rebuildWorld(true, true)
        game.lastShotLine.fadeOut()

        PhysicsGame.analytics.logEvent(number.toString(), "Level")
    }

    /**
     * With full false, it only removes teleport balls, makes stars visible and resets the UI. With
     * full true it first destroys every joint and every body except the ground, keeping DashedArea
     * bodies unless includeDashed is set, then recreates everything from objects.
     */
    fun rebuildWorld(full: Boolean = false, includeDashed: Boolean = false) {
        // Fills game.bodies with the world's bodies as they are before anything is destroyed.
        game.world.getBodies(game.bodies)
        game.world.getJoints(joints)
        if (full) {
            // Joints are destroyed before the bodies they connect.
            joints.forEach { joint -> game.world.destroyJoint(joint) }
            for (i in 0 until game.bodies.size) {
                val b = game.bodies[i]
                if (b != game.groundBody) {
                    if (ObjectList.getBodyUserData(b) !is DashedArea || includeDashed) {
                        game.world.destroyBody(b)
                    }
                }
            }
            // Maps object ids to bodies. The empty id maps to the ground body, so a joint whose a
            // or b is empty attaches to the ground.
            val names = ObjectMap<String, Body>(51, 0.8f)
            names.put("", game.groundBody)
            for (go in objects) {
                // A kept DashedArea body is not recreated. Joint definitions wait for the second
                // pass.
                if (go is DashedArea && !includeDashed) {
                    continue
                } else if (go is JointDefinition) {
                    continue
                }
                ObjectList.addObject(game.world, go)
                // Relies on addObject having set go.body. With a duplicate id, the later object
                // wins.
                names.put(go.id, go.body)
            }
            // Joints are created last, once every body they refer to exists
            for (go in objects) {
                if (go is JointDefinition) {
                    try {
                        // An id missing from names gives null for that body. Any failure is
                        // rethrown after the optional message.
                        go.createJoint(names[go.a],
                                names[go.b]).userData = go
                    } catch (e: Exception) {
                        if (Gdx.app.logLevel > Application.LOG_NONE) {
                            val message = "Error trying to join '${go.a}' & '${go.b}'"
                        }
                        throw e
                    }
                }
            }
            // Refreshes game.bodies so the loop below sees the new bodies.
            game.world.getBodies(game.bodies)
        }
        for (i in 0 until game.bodies.size) {
            val b = game.bodies[i]
            // Teleport balls are removed on every rebuild, full or not, and stars are shown again.
            if (ObjectList.getBodyUserData(b) is TeleportBall) {
                game.world.destroyBody(b)
            }
            val starObj = ObjectList.getBodyUserData(b) as? Star
            if (starObj != null) {
                starObj.visible = true
            }
        }
        with(game.ui) {
            reset()
            this + pauseButton + starCorner + scoreLabel
            starBar.showStars(0)
        }
        // Marks the rebuilt level as not yet loaded for the game screen.
        game.loaded = false

        game.ui.resetStage()

        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            val message = "Level $levelNumber stats: ${progress.data}"
        }
    }

    /**
     * There is no range check here. A number with no local or bundled file loads the end level,
     * e.g. from level 49, skipLevels(2) reads levels/51.
     */
    fun skipLevels(count: Int) {
        loadLevel(levelNumber + count)
    }

    /**
     * Moves count levels on (back when negative), as skipLevels does.
     */
    fun changeLevel(count: Int) = skipLevels(count)

    /**
     * Same as changeLevel.
     */
    fun advance(count: Int) = skipLevels(count)

    /**
     * Worked example with 2 stars, playTime 12.5 and 3 ricochets: 112*4=448, round(3*12.5*10)=375,
     * 20*3*3=180, giving a score of 1003.
     */
    fun finishLevel() {
        val stars = game.ui.starBar.stars
        val starScore = 112 * stars * stars
        val timeScore = Math.round((1 + stars) * playTime * 10)
        val ricochetBonus = 20 * (1 + stars) * ricochets
        val score = starScore + timeScore + ricochetBonus

        // Slot 4 of the records holds the best score
        val highScore =
                score > progress.data.records[4] && progress.data.records[4] > 0

        game.ui.resultScreen.showResult(stars, starScore, timeScore, ricochetBonus, game.ui,
                                        highScore)

        // Only the preference moves on; levelNumber stays the same until a load.
        PhysicsGame.preferences.currentLevel = levelNumber + 1

        // isCompleted is read before stars is updated, so both checks see the state from before
        // this finish.
        if (!progress.data.isCompleted()) {
            PhysicsGame.analytics.logLevelCompleted(levelNumber, stars)
        }
        if (!progress.data.isCompleted() || stars > progress.data.stars) {
            progress.data.bonus += pendingBonus
            PhysicsGame.analytics.logLevelImproved(levelNumber, progress.data.attempts,
                               stars, progress.data.bonus)
            // Stores the attempt count under the star count reached, beside the best score in slot
            // 4.
            progress.data.records[stars] = progress.data.attempts
            progress.data.stars = stars
        }
        // The best score is updated even when the star count did not improve.
        if (score > progress.data.records[4]) {
            progress.data.records[4] = score
        }

        // One save persists every change made above.
        progress.save()

        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            val message = "Level $levelNumber stats: ${progress.data}"
        }

        val totalScore = progress.totalScore
        val totalStars = progress.totalStars

        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            val message = "playTime: $playTime" +
                    " ricochets: $ricochets" +
                    " score: $score" +
                    " = $starScore + $timeScore + $ricochetBonus" +
                    ", totalScore: $totalScore" +
                    ", totalStars: $totalStars"
        }

        // Submits the totals across all levels, not this level's score.
        PhysicsGame.gameServices.submitScore(LeaderboardType.BestScores, totalScore)
        PhysicsGame.gameServices.submitScore(LeaderboardType.Stars, totalStars)
        PhysicsGame.analytics.logScore(score, levelNumber)

        // Unlocks are requested again on every finish that meets a condition.
        when (levelNumber) {
            10 -> PhysicsGame.gameServices.unlockAchievement(Badge.Rookie)
            25 -> PhysicsGame.gameServices.unlockAchievement(Badge.Apprentice)
            50 -> PhysicsGame.gameServices.unlockAchievement(Badge.Adept)
        }
        if (stars == 3) {
            PhysicsGame.gameServices.unlockAchievement(Badge.ThreeStars)
        }
        if (ricochets >= 10) {
            PhysicsGame.gameServices.unlockAchievement(Badge.Bouncy)
        }

        // Resets the per-attempt counters for the next play.
        pendingBonus = 0f
        ricochets = 0
        playTime = 0f

        // Asks the platform for an interstitial; it shows a loaded one when its cooldown allows.
        PhysicsGame.platform.isPremium
    }
}
