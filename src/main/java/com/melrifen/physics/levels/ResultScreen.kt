/*
 * Builds the end-of-level overlay once, then replays a timed scene2d sequence on it for each
 * result. In that sequence the panel swings up, the stars grow in, bonus titles and a cumulative
 * score count up in turn, a spinner turns, and then three buttons fade in. showResult schedules
 * every action from its duration and delay arguments and adds the root to the given stage;
 * showPauseButton removes it again. The pause button's visibility doubles as the "closed" flag:
 * showResult returns early while the button is hidden. Two flags, set by small Runnable actions,
 * gate taps: cancelAnimations enables the fast-forward in finishAnimations, and animationsDone
 * ends it.
 */
package com.melrifen.physics.levels

import app.timeline.alignText
import app.timeline.countUp
import app.timeline.scaleFontHeight
import app.timeline.tinted
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.resetRecursively
import com.melrifen.physics.launcher.setLabelNumber
import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import ktx.actors.along
import ktx.actors.plusAssign
import ktx.actors.then
import ktx.graphics.copy
import ktx.scene2d.KTableWidget
import ktx.scene2d.button
import ktx.scene2d.image
import ktx.scene2d.label
import ktx.scene2d.scene2d
import ktx.scene2d.stack
import ktx.scene2d.table

class ResultScreen(val game: PhysicsGameScreen) {

    /**
     * Set by CancelAnimationsRunnable delay*1.6 s into showResult (2.4 s by default); until then
     * finishAnimations ignores taps.
     */
    var cancelAnimations: Boolean = false
    /**
     * Set by AnimationsDoneRunnable just before the rating check and the button fade-in; it ends
     * the fast-forward loop.
     */
    var animationsDone: Boolean = false

    private lateinit var levelHeader: Table
    private lateinit var messageLabel: Label
    private lateinit var starsTable: Table
    private lateinit var titleTotal: Label
    private lateinit var titleStar: Label
    private lateinit var titleTime: Label
    private lateinit var titleBounce: Label
    private lateinit var scoreLabel: Label
    private lateinit var improvedImage: Image
    private lateinit var spinnerImage: Image

    /**
     * Its alpha above 0.9 is the gate tested by the level and next-level listeners and by
     * finishAnimations.
     */
    lateinit var buttons: Table

    private lateinit var panel: Table
    /**
     * Public so ProgressRunnable can add the rating dialog above the overlay's layers.
     */
    lateinit var stack: Stack
    val root: KTableWidget
    internal val rateDialog: RateDialog

    private val levelLabel: Label
    /**
     * Indexed by star count, so currentStars must be 0..3.
     */
    private val messages: List<String>

    /**
     * The overlay, shown as a dialog over the level.
     */
    val dialog: Actor
        get() = root

    init {
        // The root fills its parent. Its single expanding cell holds a stack whose first layer
        // catches taps and whose second layer holds the content.
        root = scene2d.table {
            setFillParent(true)
            background("background")
            row().expand().fill()
            stack = stack {
                // Empty touchable layer under the content; taps that hit no content actor land
                // here and call finishAnimations.
                table {
                    touchable = Touchable.enabled
                    addListener(SkipListener(this@ResultScreen))
                }
                table {
                    align(Align.center)
                    row().expand()
                    table {
                        // Named so the header can be told apart; showResult slides it down from
                        // above.
                        levelHeader = table {
                            name = "title-level"
                            label("LEVEL", "default").scaleFontHeight(0.42f).tinted(Color.WHITE.copy(alpha = 0.42f))
                            row()
                            // Named "level" so init can fetch it with findActor into levelLabel.
                            label("", "default") {
                                alignText(Align.center)
                                name = "level"
                            }
                            row()
                        }
                    }
                    row().fill().expand()
                    table {
                        row().fill().expand()
                        panel = table {
                            row().pad(32f, 0f, 32f, 0f)
                            messageLabel = label("", "default")
                            row()
                            // Gray stars sit under the colored ones in one stack, so a slot whose
                            // upper star is made invisible shows gray.
                            stack {
                                table {
                                    repeat(3) {
                                        image("star-gray")
                                    }
                                }
                                starsTable = table {
                                    repeat(3) {
                                        image("star") {
                                            // A centered origin makes the scale action grow each
                                            // star from its middle.
                                            setOrigin(Align.center)
                                        }
                                    }
                                }
                            }
                            row().fill().expandX().pad(16f, 0f, 0f, 0f)
                            table {
                                // An invisible copy of the badge image, mirroring improvedImage at
                                // the row's other end so the score column sits between two equal
                                // cells.
                                image("improved") {
                                    isVisible = false
                                }
                                table {
                                    // All four titles overlap in one stack cell; only their alpha
                                    // actions in showResult decide which one shows.
                                    stack {
                                        val titleColor = Color.WHITE.copy(alpha = 0.5f)
                                        titleTotal = label("your total score", "default").alignText(Align.center).scaleFontHeight(0.5f).tinted(titleColor)
                                        titleStar = label("star bonus", "default").alignText(Align.center).scaleFontHeight(0.5f).tinted(titleColor)
                                        titleTime = label("time bonus", "default").alignText(Align.center).scaleFontHeight(0.5f).tinted(titleColor)
                                        titleBounce = label("bounce bonus", "default").alignText(Align.center).scaleFontHeight(0.5f).tinted(titleColor)
                                    }
                                    row()
                                    scoreLabel = label("", "default").scaleFontHeight(0.8f)
                                    pad(0f, -20f, 0f, -20f)
                                }
                                improvedImage = image("improved")
                            }
                            // A 720 by 48 cell shared by the spinner and the buttons, which take
                            // turns being visible.
                            row().fillX().center().width(720f).height(48f)
                            stack {
                                table {
                                    // Starts transparent; it turns once in the gap before the
                                    // buttons appear.
                                    spinnerImage = image("spinner") {
                                        setOrigin(Align.center)
                                        color.a = 0f
                                    }
                                }
                                buttons = table {
                                    row().fillX()
                                    button("round-transparent") {
                                        image("levels")
                                        addListener(LevelsListener(this@ResultScreen))
                                    }
                                    button("round-transparent") {
                                        image("button-restart-up")
                                        addListener(RestartListener(this@ResultScreen))
                                    }
                                    button("play") {
                                        pad(12f)
                                        image("play-next")
                                        addListener(NextLevelListener(this@ResultScreen))
                                    }
                                }
                            }
                        }
                    }
                    row().expand()
                    pack()
                }
            }
        }
        rateDialog = RateDialog()
        levelLabel = root.findActor("level")
        messages = arrayOf("Good", "Well done", "Great!", "Amazing!").map { it.toUpperCase() }
    }

    /**
     * Handles both skip and restart taps. Once the buttons are nearly opaque, it restarts the
     * level and closes the overlay. Before cancelAnimations is set, it does nothing. Otherwise it
     * steps the whole overlay forward synchronously until animationsDone.
     */
    fun finishAnimations() {
        if (buttons.color.a > 0.9f) {
            game.reset()
            showPauseButton()
            return
        }
        if (!cancelAnimations) {
            return
        }
        // Run the remaining animations to their end at once
        val startNanos = System.nanoTime()
        // Each root.act advances every descendant's actions by 0.05 s. With a 4.8 s button wait
        // and a tap at 2.4 s, this takes about 48 steps. The rating check and button fade queued
        // after animationsDone then play in real time.
        while (!animationsDone) {
            root.act(0.05f)
        }
        // Dividing by 1e6 turns nanoseconds into milliseconds; for example, 3,400,000 ns logs as
        // 3.40 ms.
        val elapsedNanos = System.nanoTime() - startNanos
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            Gdx.app.log("ResultScreen", StringBuilder().append("Animations flushed").append(" in ").append(
                "%.2f".format(elapsedNanos / 1.0E6f)
            ).append(" ms").toString())
        }
    }

    /**
     * A visible pause button is also what lets the next showResult run.
     */
    fun showPauseButton() {
        root.remove()
        game.ui.pauseButton.isVisible = true
    }

    /**
     * Expects starsTable to hold exactly three Images. Star i shows only if i <= currentStars, and
     * it grows from 0 after duration*0.6 + delay + i*0.2*duration. With 1 and 1.5 that is 2.3,
     * 2.5 and 2.7 s.
     */
    private fun animateStars(currentStars: Int, duration: Float, delay: Float) {
        for (i in 1..3) {
            val imageActor = starsTable.children[i - 1] as Image
            imageActor.isVisible = i <= currentStars
            imageActor += Actions.scaleTo(0f, 0f)
            imageActor += Actions.delay(duration * 0.6f + delay + i * 0.2f * duration, Actions.scaleTo(1f, 1f, duration / 2f, Interpolation.swingOut))
        }
    }

    /**
     * Shows the overlay for one finished level and schedules all of its animations relative to
     * this call; the defaults give duration 1 s and delay 1.5 s.
     */
    fun showResult(
        currentStars: Int,
        starScore: Int,
        timeScore: Int,
        bounceScore: Int,
        currentStage: Stage,
        isBestScore: Boolean,
        duration: Float = 1f,
        delay: Float = 1.5f
    ) {
        if (!game.ui.pauseButton.isVisible) {
            return
        }
        rateDialog.hide()
        // Both flags must start false; a stale true would make the new result skippable at once or
        // end a fast-forward before anything moved.
        animationsDone = false
        cancelAnimations = false
        spinnerImage.color.a = 0f
        resetRecursively(root)
        root.clearActions()
        levelLabel.setLabelNumber(game.level.levelNumber)
        animateStars(0, duration, delay)
        // Zero stars picks "GOOD" and three picks "AMAZING!".
        val message = messages[currentStars]
        animateStars(currentStars, duration, delay)
        // Gap between steps; 0.2 s at duration 1.
        val stepGap = duration / 5f
        // Count time scales with the amount, clamped to 0.4..0.8 x duration. Score 60 takes 0.6 s
        // and score 1000 takes 0.8 s. A zero amount gets no step.
        val starCountTime = if (starScore > 0) {
            (starScore / 100f).coerceIn(duration * 0.4f, duration * 0.8f)
        } else 0f
        // Bounce and time divide by 50, not 100: bounce 30 gives 0.6 s, and time 100 gives 2.0,
        // which is clamped to 0.8 s.
        val bounceCountTime = if (bounceScore > 0) {
            (bounceScore / 50f).coerceIn(duration * 0.4f, duration * 0.8f)
        } else 0f
        val timeCountTime = if (timeScore > 0) {
            (timeScore / 50f).coerceIn(duration * 0.4f, duration * 0.8f)
        } else 0f
        // The panel has landed by this point (it starts at delay and lasts duration). Counting
        // and the level header begin here.
        val countStart = delay + duration
        // Running sum of each shown step's count time plus stepGap. The later titles, the badge,
        // the total title, the spinner and the buttons are all offset by it.
        var stepsTime = 0f
        // In ktx, "then" on a SequenceAction appends in place, so the statements below extend this
        // one sequence even though their results are dropped.
        val countSequence = Actions.sequence(Actions.delay(countStart))

        // All titles start hidden; each nonzero bonus fades its own title in at delay*1.6 plus the
        // steps before it.
        titleStar.color.a = 0f
        titleTime.color.a = 0f
        titleBounce.color.a = 0f
        titleTotal.color.a = 0f
        if (starScore > 0) {
            // The title fades in over its count's length, then fades out in stepGap before the
            // next title.
            titleStar += Actions.delay(delay * 1.6f) then Actions.alpha(0.6f, starCountTime, Interpolation.fade) then Actions.fadeOut(stepGap)
            stepsTime = starCountTime + stepGap
            // Each count starts from the running total, so the label shows star, then star+time,
            // then all three.
            countSequence then countUp(0, starScore, starCountTime)
        }
        if (timeScore > 0) {
            // A stepGap pause is added only after an earlier step; the first shown step counts
            // right at countStart.
            if (stepsTime > 0) {
                countSequence then Actions.delay(stepGap)
            }
            titleTime += Actions.delay(delay * 1.6f + stepsTime) then Actions.alpha(0.6f, timeCountTime, Interpolation.fade) then Actions.fadeOut(stepGap)
            stepsTime += timeCountTime + stepGap
            // With star 60 and time 100, this counts from 60 to 160 over 0.8 s after a 0.2 s
            // pause, and stepsTime becomes 0.8 + 1.0 = 1.8.
            countSequence then countUp(starScore, starScore + timeScore, timeCountTime)
        }
        // Without a best score the badge stays at alpha 0 but keeps its place in the row.
        improvedImage.color.a = 0f
        if (isBestScore) {
            improvedImage.setOrigin(Align.center)
            // The badge appears after the star and time steps, before the bounce step. It jumps to
            // 4x scale at alpha 0.1, shrinks to 1x while turning to 30 degrees over duration, then
            // fades fully in.
            improvedImage += Actions.delay(delay * 1.6f + stepsTime) then
                    (Actions.scaleTo(4f, 4f) along Actions.alpha(0.1f)) then
                    (Actions.rotateTo(30f, duration, Interpolation.pow2In) along Actions.scaleTo(1f, 1f, duration, Interpolation.pow2In)) then
                    Actions.fadeIn(duration, Interpolation.pow4Out)
        }
        if (bounceScore > 0) {
            if (stepsTime > 0) {
                countSequence then Actions.delay(stepGap)
            }
            titleBounce += Actions.delay(delay * 1.6f + stepsTime) then Actions.alpha(0.6f, bounceCountTime, Interpolation.fade) then Actions.fadeOut(stepGap)
            stepsTime += bounceCountTime + stepGap
            countSequence then countUp(starScore + timeScore, starScore + timeScore + bounceScore, bounceCountTime)
        }
        // This action opens the skip window at delay*1.6 and fades the total title in only after
        // every bonus step; with no nonzero bonus, stepsTime is 0 and it fades in at once.
        titleTotal += Actions.delay(delay * 1.6f) then
                Actions.run(CancelAnimationsRunnable(this)) then
                Actions.delay(stepsTime) then
                Actions.alpha(0.6f, stepGap * 2f, Interpolation.fade)
        scoreLabel.setText("")
        // With all three scores zero, countSequence holds only the first delay, so the label stays
        // empty.
        scoreLabel += countSequence
        messageLabel.setText(message)
        // Listeners need alpha above 0.9, so the buttons stay inert until late in the fade-in.
        // With defaults and stepsTime = 1.4, the wait is 3 + 1.4 + 0.4 = 4.8 s.
        buttons += Actions.alpha(0f) then
                Actions.delay(delay * 2f + stepsTime + 0.4f) then
                Actions.run(AnimationsDoneRunnable(this)) then
                Actions.delay(0.3f) then
                Actions.run(ProgressRunnable(this, currentStars)) then
                Actions.delay(0.3f) then
                Actions.fadeIn(duration * 0.4f)
        // With wait = delay*2 + stepsTime, the spinner turns from wait+0.1 to wait+0.9 s, ending
        // just before the buttons start fading at wait+1.0.
        spinnerImage += Actions.alpha(0f) then
                Actions.delay(delay * 2f + stepsTime) then
                Actions.delay(0.1f) then
                (Actions.rotateBy(360f, 0.8f) along (Actions.alpha(0.5f, 0.2f) then Actions.delay(0.4f) then Actions.fadeOut(0.2f)))
        // The whole overlay stays transparent until delay, then fades in over a quarter of
        // duration (0.25 s by default).
        root += Actions.alpha(0f) then Actions.delay(delay, Actions.fadeIn(duration / 4f, Interpolation.pow2Out))
        // The panel starts one stage height below and swings up from delay over duration.
        panel += Actions.delay(0f) then
                Actions.moveTo(0f, -currentStage.height) then
                Actions.delay(delay, Actions.moveTo(0f, 0f, duration, Interpolation.swingOut))
        // The header waits 400 above its place and drops in over 0.6 s from countStart, after the
        // panel has landed.
        levelHeader += Actions.delay(0f) then
                Actions.moveTo(0f, 400f) then
                Actions.delay(countStart, Actions.moveTo(0f, 0f, 0.6f, Interpolation.swingOut))
        // From here the stage's act drives every scheduled action; hiding the pause button blocks
        // further showResult calls until showPauseButton.
        currentStage += root
        game.ui.pauseButton.isVisible = false
    }
}
