/*
 * Builds the in-game HUD widgets once, but reset leaves only the debug overlay on the stage, so
 * the game adds panels as they are needed. Each act recomputes the running score from the star
 * count, play time and ricochets, and positions its label. Touches go first to the stage's actors
 * and then, only if none handled them, to the game's current touch handler. Back keys close an
 * open ActorHost or pause the game.
 */
package com.melrifen.physics.levels

import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.Hud
import com.melrifen.physics.launcher.PhysicsGame
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import ui.widgets.SkinHolder

/**
 * The in-game HUD: pause button, star rating, running score, the editor's toolbar, and the
 * result screen and pause panel shown over the level. It is the game's input processor: touches
 * that no actor takes go on to the game's current touch handler.
 */
class HudStage(val game: PhysicsGameScreen) : Stage(PhysicsGame.defaultViewport) {

    /**
     * The pause button in the top right corner. It is hidden while the game is paused and while
     * the result shows.
     */
    val pauseButton = Table(SkinHolder.skin)

    /**
     * Lights one star for each star collected in this shot.
     */
    internal val starRating = StarRating()

    /**
     * The star rating as the level reads and resets it.
     */
    val starBar = StarBar()

    /**
     * An inner class, so it reads and sets the HUD's own starRating.
     */
    inner class StarBar {
        val stars: Int
            get() = starRating.count

        fun showStars(n: Int) = starRating.setRating(n)
    }

    /**
     * The top left corner, holding the star rating.
     */
    val starCorner = Table(SkinHolder.skin)

    /**
     * The score the current shot would make if it ended in the target now.
     */
    val scoreLabel = Label("", SkinHolder.skin, "default")

    /**
     * The level editor's tools, shown while RemoveTool is active.
     */
    val toolbar = Toolbar()

    /**
     * The result screen, whose overlay is the dialog that stops the play time.
     */
    val resultScreen = ResultScreen(game)

    /**
     * The pause panel.
     */
    val levelPanel = LevelSelectPanel(game)

    /**
     * The frame-time overlay, only in debug builds.
     */
    private val hud: Hud? = if (PhysicsGame.platform.isDebug) Hud() else null

    /**
     * The score last written to the label. It starts at -1 so the first act writes the text, and
     * act calls setText only when the score changes.
     */
    private var shownScore = -1

    /**
     * The widgets are built here, but reset at the end clears the stage, so none of them show
     * until the game adds them.
     */
    init {
        pauseButton.setFillParent(true)
        pauseButton.top().right().pad(16f)
        val pause = ImageButton(SkinHolder.skin, "button-pause")
        pauseButton.add(pause).size(120f)
        pause.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                game.onPause()
            }
        })

        starCorner.setFillParent(true)
        starCorner.top().left().pad(16f)
        starCorner.add(starRating.root)
        // With touches disabled, the full-screen corner table never swallows a touch, which then
        // falls through to the game's touch handler.
        starCorner.touchable = Touchable.disabled

        scoreLabel.setFontScale(0.5f)
        scoreLabel.touchable = Touchable.disabled

        hud?.touchable = Touchable.disabled
        // Leaves only the debug overlay on the stage.
        reset()
    }

    /**
     * Takes every actor off the stage; only the frame-time overlay of debug builds goes back on.
     */
    fun reset() {
        // clear also removes the debug overlay, so it is added back right after.
        clear()
        hud?.let { addActor(it) }
    }

    override fun act(delta: Float) {
        val score = runningScore()
        if (score != shownScore) {
            shownScore = score
            scoreLabel.setText(score.toString())
        }
        // Resized to its preferred size before positioning, so changes in digit count stay centred
        // 16 units below the top edge.
        scoreLabel.setSize(scoreLabel.prefWidth, scoreLabel.prefHeight)
        scoreLabel.setPosition((width - scoreLabel.width) / 2f, height - scoreLabel.height - 16f)
        super.act(delta)
    }

    /**
     * Counted as Level.finishLevel counts the score.
     */
    private fun runningScore(): Int {
        val stars = starRating.count
        val level = game.level
        // Example: 2 stars, 3.0 s of play and 1 ricochet give 112×4 + round(3×3.0×10) + 20×3×1 =
        // 448 + 90 + 60 = 598.
        return 112 * stars * stars + Math.round((1 + stars) * level.playTime * 10) +
                20 * (1 + stars) * level.ricochets
    }

    /**
     * Back or escape closes the pause panel and resumes; otherwise it pauses the game as the
     * pause button does.
     */
    override fun keyDown(keyCode: Int): Boolean {
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACKSPACE) {
            // Only top-level actors are searched, and the first ActorHost found is the one closed.
            val host = actors.find { it is ActorHost } as ActorHost?
            if (host != null) {
                host.hide()
                game.isPaused = false
            } else {
                game.onPause()
            }
            return true
        }
        // Other keys go through the stage's normal key handling.
        return super.keyDown(keyCode)
    }

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        // The || short-circuits, so the game's handler gets the touch only when no actor handled
        // it. The drag and up handlers below follow the same rule.
        return super.touchDown(screenX, screenY, pointer, button) ||
                game.state.touchDown(screenX, screenY, pointer, button)
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        return super.touchDragged(screenX, screenY, pointer) ||
                game.state.touchDragged(screenX, screenY, pointer)
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        return super.touchUp(screenX, screenY, pointer, button) ||
                game.state.touchUp(screenX, screenY, pointer, button)
    }

    /**
     * The editor's toolbar along the bottom; with the eraser checked, RemoveTool deletes the body
     * touched instead of dragging it.
     */
    class Toolbar : Table(SkinHolder.skin) {
        /**
         * The eraser's cell, kept so its button can be reached and configured.
         */
        val eraser: Cell<ImageButton>

        init {
            setFillParent(true)
            bottom().left().pad(16f)
            // The eraser button is 120 units square in the bottom-left corner.
            eraser = add(ImageButton(SkinHolder.skin, "button-delete")).size(120f)
        }
    }
}
