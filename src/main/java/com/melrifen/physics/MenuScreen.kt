/*
 * Builds the main menu screen with scene2d and drives its animations. The constructor lays out a
 * title block (top hat, ball, gloss and two title images), a menu block with the level button,
 * play button and three icon buttons, and a separate right-aligned more-games button, and adds
 * them to a private MenuStage. onShow plays the intro only on the first show and refreshes the
 * level number each time. The intro attaches action chains to the stored images and buttons.
 * Nested click listeners push other screens or call game services, and MenuStage turns back keys
 * into hiding an ActorHost or leaving the screen.
 */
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
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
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
import ui.widgets.PlainTable
import ui.widgets.SkinButton
import ui.widgets.SkinHolder
import ui.widgets.SkinTable
import ui.widgets.fillParent
import ui.widgets.visible

class MenuScreen : BaseScreen() {
    /**
     * Property initializers and init blocks run in declaration order, so the stage exists before
     * init adds the root and the more-games table to it.
     */
    private val stage = MenuStage(this, PhysicsGame.defaultViewport)

    /**
     * Public so MoreGamesClickListener can add the dialog to the stage and animate it on each
     * click.
     */
    val moreGamesDialog = MoreGamesDialog()

    /**
     * Assigned in init and read later by playIntroAnimations, which attaches the intro actions to
     * these actors.
     */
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
        // The header row gets vertical expand weight 2 and the menu row later gets weight 1, so
        // extra height is split 2:1 in favour of the title.
        root.row().expand(1, 2)

        // Title: top hat and ball above the title images.
        val header = SkinTable(SkinHolder.skin)
        root.addWidget(header)
        header.row().fillX()

        val hatRow = SkinTable(SkinHolder.skin)
        // The negative bottom padding lets the title images below overlap the hat row by 35 units.
        header.addWidget(hatRow).padBottom(-35f)
        hatRow.row().expandX()

        val topHatImage = Image(SkinHolder.skin.getDrawable("top-hat"))
        hatRow.addWidget(topHatImage).align(Align.left)
        topHatImage.setOrigin(Align.center)
        // Tapping the top hat replays the intro, but LevelsClickListener does this only on debug
        // builds.
        topHatImage.addListener(LevelsClickListener(this))
        topHat = topHatImage

        val ballGroup = PlainTable()
        hatRow.addWidget(ballGroup).padRight(20f).align(Align.top)

        val ballImage = Image(SkinHolder.skin.getDrawable("ball"))
        ballGroup.addWidget(ballImage)
        ballImage.setOrigin(Align.center)
        ball = ballImage

        val ballGlossImage = Image(SkinHolder.skin.getDrawable("ball-gloss"))
        ballGroup.addWidget(ballGlossImage)
        ballGlossImage.setOrigin(Align.center)
        ballGloss = ballGlossImage

        header.row().padLeft(15f).padRight(15f)
        val titleMagicImage = Image(SkinHolder.skin.getDrawable("title-magic"))
        header.addWidget(titleMagicImage)
        titleMagicImage.setOrigin(Align.center)
        titleMagic = titleMagicImage

        header.row().padLeft(15f).padRight(15f)
        val titleHatImage = Image(SkinHolder.skin.getDrawable("title-hat"))
        header.addWidget(titleHatImage)
        titleHatImage.setOrigin(Align.center)
        titleHat = titleHatImage

        root.row().expand(1, 1).fillX()

        // Menu: levels button, play button and the icon row.
        val menuTable = SkinTable(SkinHolder.skin)
        root.addWidget(menuTable)
        menuTable.row().padBottom(16f)

        val levelsButton = SkinButton(SkinHolder.skin, "button-transparent")
        menuTable.addWidget(levelsButton)
        levelsButton.setColor(Color.WHITE.copy(alpha = 0.6f))
        levelsButton.defaults().pad(4f)

        val levelsIcon = Image(SkinHolder.skin.getDrawable("levels"))
        // The icon cell is sized to 40% of the icon's own width, and Scaling.fit keeps the
        // drawable's aspect ratio inside it.
        levelsButton.addWidget(levelsIcon).size(levelsIcon.width * 0.4f)
        levelsIcon.setScaling(Scaling.fit)

        val levelPrefix = Label("LEVEL ", SkinHolder.skin, "default")
        levelsButton.addWidget(levelPrefix)
        levelPrefix.withFontScale(0.4f)

        val levelNumber = Label("", SkinHolder.skin, "default")
        levelsButton.addWidget(levelNumber)
        // Only the number label is kept; onShow writes the saved level into it, while the prefix
        // stays fixed.
        levelLabel = levelNumber.withFontScale(0.4f)

        // Despite the listener's name, this button opens the levels screen rather than starting a
        // game.
        levelsButton.addListener(PlayClickListener(this))

        menuTable.row()

        val playButton = SkinButton(SkinHolder.skin, "big")
        menuTable.addWidget(playButton)
        playButton.addWidget(Image(SkinHolder.skin.getDrawable("play"))).padLeft(20f)
        playButton.setColor(Color(1760506094))
        // The big play button goes through the levels screen straight into a game (see
        // StartGameClickListener).
        playButton.addListener(StartGameClickListener(this))
        play = playButton

        // An empty stack in a row with vertical expand weight 4 acts as a spacer that pushes the
        // icon row toward the bottom.
        menuTable.row().expand(0, 4)
        menuTable.stack()

        menuTable.row().fillX()

        // Settings, achievements and leaderboard buttons.
        val iconRow = SkinTable(SkinHolder.skin)
        menuTable.addWidget(iconRow)
        // These defaults apply to each of the three icon cells, so the buttons share the row's
        // width evenly.
        iconRow.defaults().size(180f).expand().fillX()

        val settingsButton = SkinButton(SkinHolder.skin, "button-transparent")
        iconRow.addWidget(settingsButton)
        settingsButton.top()
        settingsButton.addWidget(Image(SkinHolder.skin.getDrawable("settings")))
        settingsButton.addListener(SettingsClickListener(this))
        // The trailing expanding row takes the button's spare height, which keeps the icon at the
        // top.
        settingsButton.row().bottom().expand()

        val achievementsButton = SkinButton(SkinHolder.skin, "button-transparent")
        iconRow.addWidget(achievementsButton)
        achievementsButton.top()
        achievementsButton.addWidget(Image(SkinHolder.skin.getDrawable("achievements")))
        achievementsButton.addListener(AchievementsClickListener())
        achievementsButton.row().bottom().expand()

        val leaderboardsButton = SkinButton(SkinHolder.skin, "button-transparent")
        iconRow.addWidget(leaderboardsButton)
        leaderboardsButton.top()
        leaderboardsButton.addWidget(Image(SkinHolder.skin.getDrawable("leaderboards")))
        leaderboardsButton.addListener(LeaderboardsClickListener())
        leaderboardsButton.row().bottom().expand()

        menu = menuTable

        stage += root

        // More games button, aligned to the right edge.
        val moreGamesTable = SkinTable(SkinHolder.skin)
        moreGamesTable.fillParent = true
        // Sets the right bit and then clears the left bit while keeping any vertical bits; top()
        // then fixes the vertical part.
        moreGamesTable.align(moreGamesTable.align or Align.right)
        moreGamesTable.align(moreGamesTable.align and Align.left.inv())
        // The negative top padding pulls the button 26 units above the screen's top edge.
        moreGamesTable.top().padTop(-26f)

        val moreGamesButton = SkinButton(SkinHolder.skin, "button-transparent")
        moreGamesTable.addWidget(moreGamesButton)

        val moreGamesContent = SkinTable(SkinHolder.skin)
        moreGamesButton.addWidget(moreGamesContent)

        val moreGamesIcon = Image(SkinHolder.skin.getDrawable("more-games"))
        moreGamesContent.addWidget(moreGamesIcon)
        buttonMoreGames = moreGamesIcon

        // The button is passed so the listener can reach its stage at click time.
        moreGamesButton.addListener(MoreGamesClickListener(moreGamesButton, this))

        // Added after the root, so it draws above the menu.
        stage += moreGamesTable
    }

    /**
     * Initialized after the init block runs, so init must not touch it; it is first used in
     * playIntroAnimations, which runs only after construction.
     */
    private val rateDialog = RateDialog()

    // True until the intro animations have played on the first show.
    private var introPending = true

    override fun onShow() {
        // The flag is true only until the intro has played once, so later shows skip the
        // animations.
        if (introPending) {
            playIntroAnimations()
            introPending = false
        }

        // Runs on every show, so the label reflects any level progress made while other screens
        // were pushed.
        levelLabel.setLabelNumber(PhysicsGame.preferences.level)
    }

    fun playIntroAnimations() {
        // Clears a rate dialog left over when the intro is replayed.
        rateDialog.hide()

        stage.resetStage()

        // The first scaleTo has no duration, so it snaps to zero; the title then bounces back to
        // full size over 1.5s.
        titleMagic += scaleTo(0f, 0f) then scaleTo(1f, 1f, 1.5f, Interpolation.bounceOut)

        titleHat += scaleTo(0f, 0f) then delay(.4f) then
                scaleTo(1f, 1f, .8f, Interpolation.swingOut)

        // Raising the hat row's z-index draws the hat above the title images while it drops from y
        // = 200.
        topHat.parent.zIndex = 99
        // Timeline: snap to scale 0, wait .5s, jump to y = 200, and wait .5s. Then, in parallel,
        // the hat grows over .2s and falls over 1s, and after .35s it squashes to 1.2 × .85 for
        // .45s and recovers over 1s. The intro therefore ends 1 + .35 + .45 + 1 = 2.8s in.
        topHat += scaleTo(0f, 0f) then delay(.5f) then moveTo(0f, 200f) then delay(.5f) then
                (scaleTo(1f, 1f, .2f, Interpolation.pow2In) along
                        (moveTo(0f, 0f, 1f, Interpolation.Swing(1.25f)) along
                                (delay(.35f) then scaleTo(1.2f, .85f, .45f, Interpolation.fade) then
                                        scaleTo(1f, 1f, 1f, Interpolation.swingOut)))) then
                // Each idle cycle lasts 10 + .55 + 1 = 11.55s: the longer half of each parallel
                // pair sets its length.
                forever(delay(10f) then
                        (scaleTo(1.2f, .85f, .45f, Interpolation.fade) along
                                moveTo(0f, -10f, .55f, Interpolation.swingIn)) then
                        (scaleTo(1f, 1f, 1f, Interpolation.swingOut) along
                                moveTo(0f, 0f, .8f, Interpolation.fade)))

        // The ball and gloss use the same 1s grow-in and the same .5s + .5s bounce, so they move
        // in step. Only the ball rotates (60° per second), so the highlight stays fixed while the
        // ball spins.
        ball += scaleTo(0f, 0f) then delay(1f) then scaleTo(1f, 1f, 1f, Interpolation.swingOut) then
                forever(rotateBy(60f, 1f) along
                        (moveTo(0f, -25f, .5f, Interpolation.pow2In) then
                                moveTo(0f, 0f, .5f, Interpolation.pow2Out)))

        // The gloss dips 20 units while the ball dips 25.
        ballGloss += scaleTo(0f, 0f) then delay(1f) then scaleTo(1f, 1f, 1f, Interpolation.swingOut) then
                forever(moveTo(0f, -20f, .5f, Interpolation.pow2In) then
                        moveTo(0f, 0f, .5f, Interpolation.pow2Out))

        // moveBy is relative and the two moves cancel, so the button returns to its place every 8
        // + .4 + 1 = 9.4s.
        play += forever(delay(8f) then moveBy(0f, -20f, .4f, Interpolation.fade) then
                moveBy(0f, 20f, 1f, Interpolation.swingOut))

        // The menu is hidden at once and fades in after the title has started, at the 1s mark.
        menu += alpha(0f) then delay(1f) then fadeIn(.4f, Interpolation.fade)

        if (PhysicsGame.preferences.launchCount > 1) {
            // From the second launch on, the icon starts invisible at (100, 100), is set to .75
            // alpha, and after 2s slides to (0, 0). On the first launch it stays hidden.
            buttonMoreGames += (alpha(0f) along moveTo(100f, 100f)) then alpha(.75f) then delay(2f) then
                    moveTo(0f, 0f, 1f, Interpolation.swingOut)
        } else {
            buttonMoreGames.visible = false
        }

        // Rarely offer the rate dialog to returning players who have not rated yet.
        if (PhysicsGame.preferences.launchCount > 30) {
            // randomBoolean(0.01f) is true about once in a hundred calls, so an eligible player
            // sees the dialog on roughly 1% of intros.
            if (!PhysicsGame.preferences.rated && MathUtils.randomBoolean(0.01f)) {
                val rateTable = SkinTable(SkinHolder.skin)
                rateTable.fillParent = true
                // A full-screen table whose single cell fills the stage from the top, holding the
                // dialog returned by show.
                rateTable.row().expand().fill().top()
                rateTable.stack(rateDialog.show(1.4f, true))
                stage += rateTable
            }
        }
    }

    override fun onRender(delta: Float) {
        // The no-argument act() uses the stage's own frame time, so the delta parameter is not
        // passed on.
        stage.act()
        stage.draw()
    }

    override fun onResize(width: Int, height: Int) {
        // Routes input to this stage whenever onResize runs, so clicks and back keys reach
        // MenuStage.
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
            button.stage += screen.moreGamesDialog

            with(screen.moreGamesDialog) {
                // Clearing old actions and validating first means a repeated click restarts the
                // animation from the laid-out position instead of stacking chains.
                clearActions()
                dialog.clearActions()
                validate()

                // Fade the overlay in while the dialog slides down into place.
                this += alpha(0f) then fadeIn(duration / 3f)

                // dialog.x and dialog.y are read when the chain is built, before moveBy runs, so
                // the target is the laid-out spot. The dialog jumps up by the overlay's height and
                // slides back over duration, while the overlay fades in over duration / 3; for
                // example, 0.9 gives 0.3.
                dialog += Actions.moveBy(0f, height) then
                        moveTo(dialog.x, dialog.y, duration, Interpolation.pow2Out)
            }
        }
    }

    class LevelsClickListener(private val screen: MenuScreen) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            // Only debug builds replay the intro from here; in other builds the hat ignores
            // clicks.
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
            // The game is pushed onto the levels screen that pushScreen returns, not onto the
            // menu, and is reset before it is shown.
            val levelScreen = screen.pushScreen(PhysicsGame.app.levelsScreen)

            val game = PhysicsGame.app.game

            game.reset(true)

            levelScreen.pushScreen(game)
        }
    }

    class MenuStage(private val screen: MenuScreen, viewport: Viewport) : Stage(viewport) {
        // Back, backspace and escape close the first host actor on the stage, or leave the screen.
        override fun keyDown(keyCode: Int): Boolean {
            // Only these three keys are handled here; all others fall through to the default Stage
            // handling.
            if (when (keyCode) { Input.Keys.BACK, Input.Keys.BACKSPACE, Input.Keys.ESCAPE -> true else -> false }) {

                // Searches only the stage's top-level actors in their stored order, and hides just
                // the first ActorHost per key press. Returning true consumes the key either way.
                val actor = actors.find { it is ActorHost }
                if (actor != null)
                    (actor as ActorHost).hide()
                else
                    screen.goBack()

                return true
            }

            return super.keyDown(keyCode)
        }
    }
}
