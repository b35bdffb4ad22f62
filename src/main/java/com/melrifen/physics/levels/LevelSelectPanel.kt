package com.melrifen.physics.levels

import a.a.`d$1`
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.addEmptyCells
import com.melrifen.physics.launcher.resetRecursively
import com.melrifen.physics.launcher.setLabelNumber
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Scaling

class LevelSelectPanel(private val game: PhysicsGameScreen) : Table(c.c.m.a()), c.c.h, ActorHost {

    init {
        setFillParent(true)
        u().i().b()
        val layers = c.c.g()
        a(layers)

        // Full-screen backdrop: a tap outside the panel resumes the game
        val backdrop = c.c.j(c.c.m.a())
        layers.a(backdrop)
        backdrop.touchable = Touchable.enabled
        backdrop.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                game.isPaused = false
                hide()
            }
        })

        val panel = c.c.j(c.c.m.a())
        layers.a(panel)
        panel.b("background")
        panel.u()

        val header = c.c.j(c.c.m.a())
        panel.a(header)
        val titleLevel = c.c.j(c.c.m.a())
        header.a(titleLevel)
        titleLevel.name = "title-level"
        titleLevel.h(48f)
        val titleLabel = Label("LEVEL", c.c.m.a(), "default")
        titleLevel.a(titleLabel)
        `d$1`.a(`d$1`.a(titleLabel, 0.42f), `d$1`.a(Color.WHITE, null, null, null, 0.42f, 7))
        titleLevel.u()
        val levelNumber = Label("", c.c.m.a(), "default")
        titleLevel.a(levelNumber)
        `d$1`.b(levelNumber, 1)
        levelNumber.name = "level"
        titleLevel.u()

        val starsLayers = c.c.g()
        titleLevel.a(starsLayers)
        val stars = c.c.j(c.c.m.a())
        starsLayers.a(stars)
        stars.c(8f, 8f, 2f, 8f)
        stars.b(`d$1`.a("small-fill-down", Color(-1476400333)))
        stars.name = "stars"
        stars.defaults().a(32f)
        // update() indexes these three images by position 0..2, so the count must stay in step
        // with it.
        repeat(3) {
            val star = Image(c.c.m.a().c("star-gray"))
            stars.a(star)
            star.setScaling(Scaling.fit)
        }
        titleLevel.u()

        val bestScore = Label("", c.c.m.a(), "default")
        titleLevel.a(bestScore)
        bestScore.name = "bestScore"
        `d$1`.a(`d$1`.a(bestScore, 0.42f), Color.LIGHT_GRAY)
        panel.u().i().b().d()

        val arrows = c.c.j(c.c.m.a())
        panel.a(arrows)

        val prevHolder = c.c.j(c.c.m.a())
        arrows.a(prevHolder).i().f().g(-60f)
        val prev = c.c.d(c.c.m.a(), "prev")
        val prevCell = prevHolder.a(prev)
        prev.name = "prev"
        prevCell.b(160f)
        prev.i(32f)
        prev.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!prev.isDisabled) {
                    hide()
                    game.session.changeLevel(-1)
                    // Refreshes the panel for the new level without replaying the entry animation.
                    `d$1`.b(game.stage, update(false))
                }
            }
        })

        val nextHolder = c.c.j(c.c.m.a())
        arrows.a(nextHolder).i().h().i(-60f)
        val next = c.c.d(c.c.m.a(), "next")
        val nextCell = nextHolder.a(next)
        next.name = "next"
        nextCell.b(160f)
        next.j(32f)
        next.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // A disabled Next still advances when the settings report all levels unlocked.
                if (next.isDisabled && !PhysicsGame.settings.allLevelsUnlocked())
                    return
                hide()
                game.session.changeLevel(1)
                `d$1`.b(game.stage, update(false))
            }
        })
        panel.u().g().h(96f)

        val menu = c.c.j(c.c.m.a())
        panel.a(menu)
        menu.name = "bottom-menu"
        // Negative padding lets the large round buttons overlap neighbouring cells.
        menu.defaults().a(132f, 138f).a(-32f, -24f, -32f, -24f)
        // The colspan of 7 matches the seven-cell rows built from holders and empty cells below.
        menu.u().colspan(7)

        // userObject holds each button's place in the entry animation
        val restartHolder = c.c.j(c.c.m.a())
        val restartCell = menu.a(restartHolder)
        restartHolder.userObject = 3
        restartCell.a(20f, -24f, -44f, -24f)
        val restart = c.c.a_2(c.c.m.a(), "round-transparent")
        restartHolder.a(restart)
        restart.a(Image(c.c.m.a().c("button-restart-up")))
        restart.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                game.restartLevel(true)
                hide()
            }
        })
        menu.u()
        menu.f(null)

        val levelsHolder = c.c.j(c.c.m.a())
        menu.a(levelsHolder)
        levelsHolder.userObject = 2
        val levels = c.c.a_2(c.c.m.a(), "round-transparent")
        levelsHolder.a(levels)
        levels.a(Image(c.c.m.a().c("levels")))
        levels.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                game.openMenu()
                hide()
            }
        })
        menu.addEmptyCells(3)

        val leaderboardsHolder = c.c.j(c.c.m.a())
        menu.a(leaderboardsHolder)
        leaderboardsHolder.userObject = 4
        val leaderboards = c.c.a_2(c.c.m.a(), "round-transparent")
        leaderboardsHolder.a(leaderboards)
        val leaderboardsIcon = Image(c.c.m.a().c("leaderboards"))
        leaderboards.a(leaderboardsIcon).b(85f)
        leaderboardsIcon.setScaling(Scaling.fit)
        leaderboards.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                PhysicsGame.gameServices.showLeaderboards()
            }
        })
        menu.f(null)
        menu.u()
        menu.addEmptyCells(7)
        menu.u()

        val homeHolder = c.c.j(c.c.m.a())
        menu.a(homeHolder)
        homeHolder.userObject = 1
        val home = c.c.a_2(c.c.m.a(), "round-transparent")
        homeHolder.a(home)
        home.a(Image(c.c.m.a().c("home")))
        home.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // openMenu may return null, and then the home view is not shown.
                val screen = game.openMenu()
                screen?.showHome()
                hide()
            }
        })
        menu.addEmptyCells(2)

        val center = c.c.j(c.c.m.a())
        val centerCell = menu.a(center)
        center.userObject = 0
        centerCell.a(32f, -24f, -96f, -24f)
        center.name = "center"
        val play = c.c.a_2(c.c.m.a(), "play")
        center.a(play)
        play.i(14f)
        play.a(Image(c.c.m.a().c("play")))
        play.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                game.isPaused = false
                hide()
            }
        })
        menu.addEmptyCells(2)

        val achievementsHolder = c.c.j(c.c.m.a())
        menu.a(achievementsHolder)
        achievementsHolder.userObject = 5
        val achievements = c.c.a_2(c.c.m.a(), "round-transparent")
        achievementsHolder.a(achievements)
        val achievementsIcon = Image(c.c.m.a().c("achievements"))
        achievements.a(achievementsIcon).b(85f).f(12f)
        achievementsIcon.setScaling(Scaling.fit)
        achievements.a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                PhysicsGame.gameServices.showAchievements()
            }
        })
    }

    /**
     * These properties are declared after the init block so they initialise after it; findActor
     * can only find the names assigned there. Moving them above init would make the lookups fail.
     */
    private val starDrawable: Drawable = `d$1`.a("star")
    private val starGrayDrawable: Drawable = `d$1`.a("star-gray")
    private val levelLabel: Label = findActor("level")
    private val bestScoreLabel: Label = findActor("bestScore")
    private val starsTable: Table = findActor("stars")
    private val prevButton: Button = findActor("prev")
    private val nextButton: Button = findActor("next")
    private val bottomMenu: Table = findActor("bottom-menu")
    private val centerTable: Table = findActor("center")
    private val titleLevelTable: Table = findActor("title-level")

    /**
     * With show false this only refreshes the labels, stars and arrows and starts no animation. It
     * returns this so calls can be chained.
     */
    fun update(show: Boolean = true): LevelSelectPanel {
        levelLabel.setLabelNumber(game.session.levelNumber)
        // A best score of 0 or less clears the label instead of showing a number.
        val best = game.session.progress.current().scores[4]
        if (best > 0)
            bestScoreLabel.setLabelNumber(best)
        else
            bestScoreLabel.setText("")

        // Level numbers start at 1, so Prev is hidden on the first level.
        prevButton.isVisible = game.session.levelNumber > 1

        // Next is disabled at the last unlocked level and at the last level in the set, whichever
        // comes first.
        nextButton.isDisabled = game.session.levelNumber >= game.session.progress.unlockedLevels() || game.session.levelNumber >= game.session.levels.count

        // Lights the first `stars` images and greys the rest, e.g. 2 stars gives star, star, grey.
        // This assumes the stars table holds exactly the three Images added in init.
        for (i in 0..2) {
            (starsTable.children.get(i) as Image).drawable = if (i < game.session.progress.current().stars) starDrawable else starGrayDrawable
        }
        if (show) {
            resetRecursively()
            // Menu buttons fly out from the play button and fade in
            for (actor in bottomMenu.children.filter { it is Table }) {
                val table = actor as Table
                val button = table.children.get(0) as Button
                // Button positions are relative to their holder, so this offset puts each button
                // at the centre holder's origin, one button height lower. It then swings back to
                // 0,0 over 0.4s while fading in.
                `d$1`.a(button, `d$1`.a(
                    `d$1`.a(
                        `d$1`.b(Actions.moveTo(centerTable.x - table.x, centerTable.y - table.y - button.height), Actions.fadeOut(0f)),
                        Actions.delay((table.userObject as Int) * 0f)),
                    `d$1`.b(Actions.moveTo(0f, 0f, 0.4f, Interpolation.swingOut), Actions.fadeIn(0.4f, Interpolation.pow2Out))))
            }

            // Prev starts 100 to the left and Next 100 to the right, both returning over 0.4s.
            `d$1`.a(prevButton, `d$1`.a(
                Actions.moveTo(-100f, 0f),
                Actions.moveTo(0f, 0f, 0.4f, Interpolation.swingOut)))

            `d$1`.a(nextButton, `d$1`.a(
                Actions.moveTo(100f, 0f),
                Actions.moveTo(0f, 0f, 0.4f, Interpolation.swingOut)))

            // The title starts 300 up and drops into place over 0.6s, slower than the arrows.
            `d$1`.a(titleLevelTable, `d$1`.a(
                Actions.moveTo(0f, 300f),
                Actions.moveTo(0f, 0f, 0.6f, Interpolation.swingOut)))
        }

        return this
    }

    /**
     * No actor in this panel takes focus.
     */
    override fun focusActor(): Actor? = null
}
