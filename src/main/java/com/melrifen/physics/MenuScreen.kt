package com.melrifen.physics

import app.timeline.along
import app.timeline.copy
import app.timeline.plusAssign
import app.timeline.then
import app.timeline.withFontScale
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.resetStage
import com.melrifen.physics.launcher.setLabelNumber
import com.melrifen.physics.levels.ActorHost
import com.melrifen.physics.levels.RateDialog
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.t
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha
import com.badlogic.gdx.scenes.scene2d.actions.Actions.delay
import com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn
import com.badlogic.gdx.scenes.scene2d.actions.Actions.forever
import com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy
import com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo
import com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy
import com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.viewport.Viewport
import ui.builders.PlainTable
import ui.builders.SkinButton
import ui.builders.SkinHolder
import ui.builders.SkinTable

class MenuScreen : BaseScreen() {
    private val stage = MenuStage(this, PhysicsGame.defaultViewport)

    val moreGamesDialog = MoreGamesDialog()

    private lateinit var topHat: Image
    private lateinit var ball: Image
    private lateinit var ballGloss: Image
    private lateinit var titleMagic: Image
    private lateinit var titleHat: Image

    private lateinit var levelLabel: Label
    private lateinit var play: Button
    private lateinit var menu: Table

    private lateinit var buttonMoreGames: Image

    init {
        val root = SkinTable(SkinHolder.skin)
        root.fillParent = true
        root.u().a(1, 2)

        // Title: top hat and ball above the title images.
        val header = SkinTable(SkinHolder.skin)
        root.addWidget(header)
        header.u().b()

        val hatRow = SkinTable(SkinHolder.skin)
        header.addWidget(hatRow).h(-35f)
        hatRow.u().j()

        val topHatImage = Image(SkinHolder.skin.c("top-hat"))
        hatRow.addWidget(topHatImage).a(8)
        topHatImage.c(Align.center)
        topHatImage.a(LevelsClickListener(this))
        topHat = topHatImage

        val ballGroup = PlainTable()
        hatRow.addWidget(ballGroup).i(20f).a(2)

        val ballImage = Image(SkinHolder.skin.c("ball"))
        ballGroup.addWidget(ballImage)
        ballImage.c(Align.center)
        ball = ballImage

        val ballGlossImage = Image(SkinHolder.skin.c("ball-gloss"))
        ballGroup.addWidget(ballGlossImage)
        ballGlossImage.c(Align.center)
        ballGloss = ballGlossImage

        header.u().g(15f).i(15f)
        val titleMagicImage = Image(SkinHolder.skin.c("title-magic"))
        header.addWidget(titleMagicImage)
        titleMagicImage.c(Align.center)
        titleMagic = titleMagicImage

        header.u().g(15f).i(15f)
        val titleHatImage = Image(SkinHolder.skin.c("title-hat"))
        header.addWidget(titleHatImage)
        titleHatImage.c(Align.center)
        titleHat = titleHatImage

        root.u().a(1, 1).b()

        // Menu: levels button, play button and the icon row.
        val menuTable = SkinTable(SkinHolder.skin)
        root.addWidget(menuTable)
        menuTable.u().h(16f)

        val levelsButton = SkinButton(SkinHolder.skin, "button-transparent")
        menuTable.addWidget(levelsButton)
        levelsButton.a(Color.WHITE.copy(alpha = 0.6f))
        levelsButton.cellDefaults.e(4f)

        val levelsIcon = Image(SkinHolder.skin.c("levels"))
        levelsButton.addWidget(levelsIcon).a(levelsIcon.width * 0.4f)
        levelsIcon.a(Scaling.fit)

        // The trailing space separates the prefix from the number label.
        val levelPrefix = Label("LEVEL ", SkinHolder.skin, "default")
        levelsButton.addWidget(levelPrefix)
        levelPrefix.withFontScale(0.4f)

        // Starts empty; onShow fills in the level.
        val levelNumber = Label("", SkinHolder.skin, "default")
        levelsButton.addWidget(levelNumber)
        levelLabel = levelNumber.withFontScale(0.4f)

        levelsButton.a(PlayClickListener(this))

        menuTable.u()

        val playButton = SkinButton(SkinHolder.skin, "big")
        menuTable.addWidget(playButton)
        playButton.addWidget(Image(SkinHolder.skin.c("play"))).g(20f)
        playButton.a(Color(1760506094))
        playButton.a(StartGameClickListener(this))
        play = playButton

        menuTable.u().a(0, 4)
        menuTable.f(null)

        menuTable.u().b()

        // Settings, achievements and leaderboard buttons.
        val iconRow = SkinTable(SkinHolder.skin)
        menuTable.addWidget(iconRow)
        iconRow.cellDefaults.a(180f).i().b()

        val settingsButton = SkinButton(SkinHolder.skin, "button-transparent")
        iconRow.addWidget(settingsButton)
        settingsButton.v()
        settingsButton.addWidget(Image(SkinHolder.skin.c("settings")))
        settingsButton.a(SettingsClickListener(this))
        settingsButton.u().g().i()

        val achievementsButton = SkinButton(SkinHolder.skin, "button-transparent")
        iconRow.addWidget(achievementsButton)
        achievementsButton.v()
        achievementsButton.addWidget(Image(SkinHolder.skin.c("achievements")))
        achievementsButton.a(AchievementsClickListener())
        achievementsButton.u().g().i()

        val leaderboardsButton = SkinButton(SkinHolder.skin, "button-transparent")
        iconRow.addWidget(leaderboardsButton)
        leaderboardsButton.v()
        leaderboardsButton.addWidget(Image(SkinHolder.skin.c("leaderboards")))
        leaderboardsButton.a(LeaderboardsClickListener())
        leaderboardsButton.u().g().i()

        menu = menuTable

        stage += root

        // More games button, aligned to the right edge.
        val moreGamesTable = SkinTable(SkinHolder.skin)
        moreGamesTable.fillParent = true
        // Sets the right bit and clears the left bit while keeping the vertical alignment bits.
        moreGamesTable.align = moreGamesTable.align or Align.right
        moreGamesTable.align = moreGamesTable.align and Align.left.inv()
        moreGamesTable.v().h(-26f)

        val moreGamesButton = SkinButton(SkinHolder.skin, "button-transparent")
        moreGamesTable.addWidget(moreGamesButton)

        val moreGamesContent = SkinTable(SkinHolder.skin)
        moreGamesButton.addWidget(moreGamesContent)

        val moreGamesIcon = Image(SkinHolder.skin.c("more-games"))
        moreGamesContent.addWidget(moreGamesIcon)
        buttonMoreGames = moreGamesIcon

        moreGamesButton.a(MoreGamesClickListener(moreGamesButton, this))

        stage += moreGamesTable
    }

    /**
     * Declared after the init block, so that block cannot use it.
     */
    private val rateDialog = RateDialog()

    // True until the intro animations have played on the first show.
    private var initialized = true

    override fun onShow() {
        // Despite its name, this flag is true only until the intro has played once, so later shows
        // skip the animations.
        if (initialized) {
            playIntroAnimations()
            initialized = false
        }

        // Runs on every show, so the label reflects the current level after returning from a level
        // or the levels screen.
        levelLabel.setLabelNumber(PhysicsGame.preferences.level)
    }

    /**
     * Can run again after the first show through the top hat listener, so it hides the rate dialog
     * and resets the stage before queuing new actions.
     */
    fun playIntroAnimations() {
        rateDialog.hide()

        stage.resetStage()

        // A zero-duration scale to 0 hides each image at once before it grows in.
        titleMagic += scaleTo(0f, 0f) then scaleTo(1f, 1f, 1.5f, Interpolation.bounceOut)

        titleHat += scaleTo(0f, 0f) then delay(.4f) then
                scaleTo(1f, 1f, .8f, Interpolation.swingOut)

        topHat.parent.d(99)
        // The hat is hidden, moved 200 units up after 0.5s, then after another 0.5s grows in 0.2s
        // while swinging down over 1s; the squash starts 0.35s into the drop.
        topHat += scaleTo(0f, 0f) then delay(.5f) then moveTo(0f, 200f) then delay(.5f) then
                (scaleTo(1f, 1f, .2f, Interpolation.pow2In) along
                        (moveTo(0f, 0f, 1f, Interpolation.Swing(1.25f)) along
                                (delay(.35f) then scaleTo(1.2f, .85f, .45f, Interpolation.fade) then
                                        scaleTo(1f, 1f, 1f, Interpolation.swingOut)))) then
                // Idle loop: 10s pause, a 0.55s squash and dip, then a 1s recovery, so the hat
                // repeats roughly every 11.55s.
                forever(delay(10f) then
                        (scaleTo(1.2f, .85f, .45f, Interpolation.fade) along
                                moveTo(0f, -10f, .55f, Interpolation.swingIn)) then
                        (scaleTo(1f, 1f, 1f, Interpolation.swingOut) along
                                moveTo(0f, 0f, .8f, Interpolation.fade)))

        ball += scaleTo(0f, 0f) then delay(1f) then scaleTo(1f, 1f, 1f, Interpolation.swingOut) then
                // Each 1s cycle turns the ball 60 degrees and bounces it 25 units down and back,
                // so one full turn takes 6s.
                forever(rotateBy(60f, 1f) along
                        (moveTo(0f, -25f, .5f, Interpolation.pow2In) then
                                moveTo(0f, 0f, .5f, Interpolation.pow2Out)))

        ballGloss += scaleTo(0f, 0f) then delay(1f) then scaleTo(1f, 1f, 1f, Interpolation.swingOut) then
                // Same 1s cycle as the ball but without rotation and with a 20 unit drop, so the
                // highlight stays upright and in step with the ball.
                forever(moveTo(0f, -20f, .5f, Interpolation.pow2In) then
                        moveTo(0f, 0f, .5f, Interpolation.pow2Out))

        // moveBy down 20 and back up 20 nets to zero, so the button does not drift; one loop lasts
        // 9.4s.
        play += forever(delay(8f) then moveBy(0f, -20f, .4f, Interpolation.fade) then
                moveBy(0f, 20f, 1f, Interpolation.swingOut))

        // The menu starts invisible and finishes fading in at 1.4s.
        menu += alpha(0f) then delay(1f) then fadeIn(.4f, Interpolation.fade)

        // Shown only from the third launch on; it starts transparent and offset by (100, 100),
        // becomes 0.75 opaque, then slides in after 2s.
        if (PhysicsGame.preferences.launchCount > 2) {
            buttonMoreGames += (alpha(0f) along moveTo(100f, 100f)) then alpha(.75f) then delay(2f) then
                    moveTo(0f, 0f, 1f, Interpolation.swingOut)
        } else {
            buttonMoreGames.visible = false
        }

        // Rarely offer the rate dialog to returning players who have not rated yet.
        if (PhysicsGame.preferences.launchCount > 30) {
            if (!PhysicsGame.preferences.rated && t.e(0.01f)) {
                val rateTable = SkinTable(SkinHolder.skin)
                rateTable.fillParent = true
                rateTable.u().i().b().e()
                // A new table is added to the stage each time the dialog is offered.
                rateTable.f(rateDialog.show(1.4f, true))
                stage += rateTable
            }
        }
    }

    override fun onRender(delta: Float) {
        stage.b()
        stage.a()
    }

    override fun onResize(width: Int, height: Int) {
        // Only this line in the class sets the input processor, so the stage takes input after
        // each resize.
        Gdx.input.inputProcessor = stage
    }

    class AchievementsClickListener : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            PhysicsGame.gameServices.showAchievements()
        }
    }

    class LeaderboardsClickListener : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            PhysicsGame.gameServices.showLeaderboards()
        }
    }

    class SettingsClickListener(private val screen: MenuScreen) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            val settings = PhysicsGame.app.settings

            screen.pushScreen(settings)
        }
    }

    class MoreGamesClickListener(private val button: SkinButton, private val screen: MenuScreen) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            // The dialog is added to the stage that holds the clicked button.
            button.stage += screen.moreGamesDialog

            with(screen.moreGamesDialog) {
                c()
                dialog.c()
                d_()

                // Fade the overlay in while the dialog slides down into place.
                this += alpha(0f) then fadeIn(duration / 3f)

                // moveTo's target is read now, before the moveBy runs, so it holds the laid-out
                // position; the dialog jumps up by its own height and then slides back to where
                // layout put it.
                dialog += moveBy(0f, height) then
                        moveTo(dialog.x, dialog.y, duration, Interpolation.pow2Out)
            }
        }
    }

    /**
     * On the top hat; replays the intro only in debug builds and does nothing otherwise.
     */
    class LevelsClickListener(private val screen: MenuScreen) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            if (PhysicsGame.platform.isDebug)
                screen.playIntroAnimations()
        }
    }

    class PlayClickListener(private val screen: MenuScreen) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            screen.pushScreen(PhysicsGame.app.levelsScreen)
        }
    }

    class StartGameClickListener(private val screen: MenuScreen) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            // The levels screen goes under the game, so leaving the game returns to it.
            val levelScreen = screen.pushScreen(PhysicsGame.app.levelsScreen)

            val game = PhysicsGame.app.game

            game.reset(true)

            levelScreen.pushScreen(game)
        }
    }

    class MenuStage(private val screen: MenuScreen, viewport: Viewport) : Stage(viewport) {
        // Back, backspace and escape close the first host actor on the stage, or leave the screen.
        override fun a(keyCode: Int): Boolean {
            if (when (keyCode) { Input.Keys.BACK, Input.Keys.BACKSPACE, Input.Keys.ESCAPE -> true else -> false }) {

                // Only the first ActorHost in stage order is closed; the screen is left only when
                // there is none.
                val actor = actors.find { it is ActorHost }
                if (actor != null)
                    actor.b()
                else
                    screen.goBack()

                return true
            }

            return super.a(keyCode)
        }
    }
}
