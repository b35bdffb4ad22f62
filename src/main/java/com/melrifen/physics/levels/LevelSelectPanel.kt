/*
 * Builds a full-screen pause and level-select overlay for the game screen, with a tap-through
 * backdrop, a title block showing the level number, stars and best score, previous and next
 * arrows, and a grid of round menu buttons. The init block builds the actor tree and names the
 * actors that matter. The property initializers below it then find those actors by name, which
 * works only because Kotlin runs init blocks and initializers in declaration order. update()
 * copies state from game.level into the widgets and, when asked, queues entry animations; the
 * click listeners change game state and call hide().
 */
package com.melrifen.physics.levels

import app.timeline.ActionUtils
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
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import ui.widgets.SkinButton
import ui.widgets.SkinHolder
import ui.widgets.SkinImageButton
import ui.widgets.SkinTable
import ui.widgets.StarStack

/**
 * The panel fills its parent, and the ActorHost override at the end returns null from focusActor.
 */
class LevelSelectPanel(private val game: PhysicsGameScreen) : Table(SkinHolder.skin()), ActorHost {

    init {
        setFillParent(true)
        row().expand().fill()
        val layers = StarStack()
        add(layers)

        // Full-screen backdrop: a tap outside the panel resumes the game
        val backdrop = SkinTable(SkinHolder.skin())
        layers.add(backdrop)
        // A libGDX Table is created with Touchable.childrenOnly, so without this the empty
        // backdrop would never receive the click.
        backdrop.touchable = Touchable.enabled
        backdrop.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                game.isPaused = false
                hide()
            }
        })

        val panel = SkinTable(SkinHolder.skin())
        layers.add(panel)
        panel.background("background")
        panel.row()

        val header = SkinTable(SkinHolder.skin())
        panel.add(header)
        val titleLevel = SkinTable(SkinHolder.skin())
        header.add(titleLevel)
        // The names set in init are the keys for the findActor lookups after init; renaming one
        // makes its non-null property fail with an exception while the panel is being constructed.
        titleLevel.name = "title-level"
        titleLevel.padTop(48f)
        val titleLabel = Label("LEVEL", SkinHolder.skin(), "default")
        titleLevel.add(titleLabel)
        ActionUtils.fontColor(ActionUtils.fontScale(titleLabel, 0.42f), ActionUtils.copyColor(Color.WHITE, 0.42f))
        titleLevel.row()
        val levelNumber = Label("", SkinHolder.skin(), "default")
        titleLevel.add(levelNumber)
        levelNumber.setAlignment(Align.center)
        levelNumber.name = "level"
        titleLevel.row()

        val starsLayers = StarStack()
        titleLevel.add(starsLayers)
        val stars = SkinTable(SkinHolder.skin())
        starsLayers.add(stars)
        stars.pad(8f, 8f, 2f, 8f)
        stars.background(ActionUtils.tintedDrawable("small-fill-down", Color(-1476400333)))
        stars.name = "stars"
        stars.defaults().size(32f)
        // Exactly three images are added because update() indexes starsTable children 0 to 2 and
        // casts each one to Image.
        repeat(3) {
            val star = Image(SkinHolder.skin().getDrawable("star-gray"))
            stars.add(star)
            star.setScaling(Scaling.fit)
        }
        titleLevel.row()

        val bestScore = Label("", SkinHolder.skin(), "default")
        titleLevel.add(bestScore)
        bestScore.name = "bestScore"
        ActionUtils.fontColor(ActionUtils.fontScale(bestScore, 0.42f), Color.LIGHT_GRAY)
        // This row expands, so the arrows sit in the space left between the title block and the
        // bottom menu.
        panel.row().expand().fillX().center()

        val arrows = SkinTable(SkinHolder.skin())
        panel.add(arrows)

        val prevHolder = SkinTable(SkinHolder.skin())
        // The negative side padding pushes each arrow holder 60 units past the edge of the arrow
        // row.
        arrows.add(prevHolder).expand().left().padLeft(-60f)
        val prev = SkinImageButton(SkinHolder.skin(), "prev")
        val prevCell = prevHolder.add(prev)
        prev.name = "prev"
        prevCell.width(160f)
        prev.padLeft(32f)
        prev.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Level is changed before update(false) runs, so the refreshed panel shows the new
                // level without replaying the entry animations.
                if (!prev.isDisabled) {
                    hide()
                    game.level.changeLevel(-1)
                    ActionUtils.show(game.ui, update(false))
                }
            }
        })

        val nextHolder = SkinTable(SkinHolder.skin())
        arrows.add(nextHolder).expand().right().padRight(-60f)
        val next = SkinImageButton(SkinHolder.skin(), "next")
        val nextCell = nextHolder.add(next)
        next.name = "next"
        nextCell.width(160f)
        next.padRight(32f)
        next.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The click is ignored only when the button is disabled and the
                // all-levels-unlocked setting is off. For example, on level 5 with 5 levels
                // unlocked, update() disables next, but with that setting on the click still moves
                // to level 6.
                if (next.isDisabled && !PhysicsGame.settings.allLevelsUnlocked())
                    return
                hide()
                game.level.changeLevel(1)
                ActionUtils.show(game.ui, update(false))
            }
        })
        panel.row().bottom().padBottom(96f)

        val menu = SkinTable(SkinHolder.skin())
        panel.add(menu)
        menu.name = "bottom-menu"
        // The menu is a 7-column grid, and the negative padding lets neighbouring buttons overlap
        // their 132 by 138 cells.
        menu.defaults().size(132f, 138f).pad(-32f, -24f, -32f, -24f)
        menu.row().colspan(7)

        // userObject holds each button's place in the entry animation; update() multiplies it by 0,
        // so all the buttons start together.
        val restartHolder = SkinTable(SkinHolder.skin())
        val restartCell = menu.add(restartHolder)
        restartHolder.userObject = 3
        restartCell.pad(20f, -24f, -44f, -24f)
        val restart = SkinButton(SkinHolder.skin(), "round-transparent")
        restartHolder.add(restart)
        restart.add(Image(SkinHolder.skin().getDrawable("button-restart-up")))
        restart.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                game.restartLevel(true)
                hide()
            }
        })
        // Each row fills 7 cells: restart spans the whole top row; the second row holds an empty
        // cell, levels, 3 empty cells, leaderboards and one more empty cell; the third row is
        // empty; the last row holds home, 2 empty cells, the play holder and 2 empty cells, with
        // achievements in the seventh column.
        menu.row()
        menu.add()

        val levelsHolder = SkinTable(SkinHolder.skin())
        menu.add(levelsHolder)
        levelsHolder.userObject = 2
        val levels = SkinButton(SkinHolder.skin(), "round-transparent")
        levelsHolder.add(levels)
        levels.add(Image(SkinHolder.skin().getDrawable("levels")))
        levels.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                game.openMenu()
                hide()
            }
        })
        menu.addEmptyCells(3)

        val leaderboardsHolder = SkinTable(SkinHolder.skin())
        menu.add(leaderboardsHolder)
        leaderboardsHolder.userObject = 4
        val leaderboards = SkinButton(SkinHolder.skin(), "round-transparent")
        leaderboardsHolder.add(leaderboards)
        val leaderboardsIcon = Image(SkinHolder.skin().getDrawable("leaderboards"))
        leaderboards.add(leaderboardsIcon).width(85f)
        leaderboardsIcon.setScaling(Scaling.fit)
        leaderboards.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                PhysicsGame.gameServices.showLeaderboards()
            }
        })
        menu.add()
        menu.row()
        menu.addEmptyCells(7)
        menu.row()

        val homeHolder = SkinTable(SkinHolder.skin())
        menu.add(homeHolder)
        homeHolder.userObject = 1
        val home = SkinButton(SkinHolder.skin(), "round-transparent")
        homeHolder.add(home)
        home.add(Image(SkinHolder.skin().getDrawable("home")))
        home.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // openMenu() may return null, and showHome() is only called when a screen is
                // returned.
                val screen = game.openMenu()
                screen?.showHome()
                hide()
            }
        })
        menu.addEmptyCells(2)

        val center = SkinTable(SkinHolder.skin())
        val centerCell = menu.add(center)
        center.userObject = 0
        // The large negative bottom padding drops the play button below the row it sits in.
        centerCell.pad(32f, -24f, -96f, -24f)
        center.name = "center"
        val play = SkinButton(SkinHolder.skin(), "play")
        center.add(play)
        play.padLeft(14f)
        play.add(Image(SkinHolder.skin().getDrawable("play")))
        play.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // This does the same as a tap on the backdrop: it unpauses the game and hides the
                // panel.
                game.isPaused = false
                hide()
            }
        })
        menu.addEmptyCells(2)

        val achievementsHolder = SkinTable(SkinHolder.skin())
        menu.add(achievementsHolder)
        achievementsHolder.userObject = 5
        val achievements = SkinButton(SkinHolder.skin(), "round-transparent")
        achievementsHolder.add(achievements)
        val achievementsIcon = Image(SkinHolder.skin().getDrawable("achievements"))
        achievements.add(achievementsIcon).width(85f).padTop(12f)
        achievementsIcon.setScaling(Scaling.fit)
        achievements.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                PhysicsGame.gameServices.showAchievements()
            }
        })
    }

    private val starDrawable: Drawable = SkinHolder.skin.getDrawable("star")
    private val starGrayDrawable: Drawable = SkinHolder.skin.getDrawable("star-gray")
    private val levelLabel: Label = findActor("level")
    private val bestScoreLabel: Label = findActor("bestScore")
    private val starsTable: Table = findActor("stars")
    private val prevButton: Button = findActor("prev")
    private val nextButton: Button = findActor("next")
    private val bottomMenu: Table = findActor("bottom-menu")
    private val centerTable: Table = findActor("center")
    private val titleLevelTable: Table = findActor("title-level")

    /**
     * The show flag is false when an arrow press refreshes the panel, so the texts and button
     * states update without the animations.
     */
    fun update(show: Boolean = true): LevelSelectPanel {
        levelLabel.setLabelNumber(game.level.levelNumber)
        // The best score is read from index 4 of the current level's scores and is shown only when
        // it is above zero; otherwise the label is blanked.
        val best = game.level.progress.current().scores[4]
        if (best > 0)
            bestScoreLabel.setLabelNumber(best)
        else
            bestScoreLabel.setText("")

        // The previous arrow is hidden on level 1 instead of being disabled.
        prevButton.isVisible = game.level.levelNumber > 1

        // Next is disabled at the unlocked limit or on the last level. For example, level 7 with 7
        // unlocked out of 20 disables it, while level 3 of those 7 enables it.
        nextButton.isDisabled = game.level.levelNumber >= game.level.progress.unlockedLevels() || game.level.levelNumber >= game.level.levels.count

        // Stars are filled in order. With stars = 2, images 0 and 1 show the full star and image 2
        // shows the gray one.
        for (i in 0..2) {
            (starsTable.children.get(i) as Image).drawable = if (i < game.level.progress.current().stars) starDrawable else starGrayDrawable
        }
        if (show) {
            resetRecursively()
            // Menu buttons fly out from the play button and fade in
            for (actor in bottomMenu.children.filter { it is Table }) {
                // Every Table child of the menu is cast this way, so any table added to the menu
                // needs a Button as its first child and an Int userObject, or the cast throws.
                val table = actor as Table
                val button = table.children.get(0) as Button
                // The button first jumps, invisibly, to an offset that places it over the play
                // button's position, one button height lower. With its holder at x 300 and the
                // center table at x 500, it starts at x 200 inside its holder. After a zero delay
                // it swings back to 0,0 and fades in over 0.4 seconds.
                ActionUtils.addAction(button, ActionUtils.sequence(
                    ActionUtils.sequence(
                        ActionUtils.parallel(Actions.moveTo(centerTable.x - table.x, centerTable.y - table.y - button.height), Actions.fadeOut(0f)),
                        Actions.delay((table.userObject as Int) * 0f)),
                    ActionUtils.parallel(Actions.moveTo(0f, 0f, 0.4f, Interpolation.swingOut), Actions.fadeIn(0.4f, Interpolation.pow2Out))))
            }

            // The arrows slide in from 100 units outside their final spots, left for previous and
            // right for next.
            ActionUtils.addAction(prevButton, ActionUtils.sequence(
                Actions.moveTo(-100f, 0f),
                Actions.moveTo(0f, 0f, 0.4f, Interpolation.swingOut)))

            ActionUtils.addAction(nextButton, ActionUtils.sequence(
                Actions.moveTo(100f, 0f),
                Actions.moveTo(0f, 0f, 0.4f, Interpolation.swingOut)))

            // The title block drops in from 300 units above and takes 0.6 seconds, longer than the
            // 0.4 seconds the other parts take.
            ActionUtils.addAction(titleLevelTable, ActionUtils.sequence(
                Actions.moveTo(0f, 300f),
                Actions.moveTo(0f, 0f, 0.6f, Interpolation.swingOut)))
        }

        // Returning the panel lets callers pass update(false) straight into ActionUtils.show, as
        // the arrow listeners do.
        return this
    }

    override fun focusActor(): Actor? = null
}
