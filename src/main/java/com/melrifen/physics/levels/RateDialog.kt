/*
 * Builds a rating prompt once and replays its entrance every time it is shown. The constructor
 * lays out a button that holds either a full panel of five stars with a caption or a single thumb
 * icon, and keeps references to the parts that show() animates. show() picks the variant, queues
 * slide, star pop, gleam and wobble actions, and returns the root for the caller to place. A click
 * on the button asks the platform to rate the app and then calls hide(), which detaches the root.
 */
package com.melrifen.physics.levels

import app.timeline.ActionUtils
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.resetRecursively
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import ui.widgets.SkinHolder
import ui.widgets.StarStack
import ui.widgets.StyledButton
import ui.widgets.StyledTable

internal class RateDialog {
    private val root: StyledTable
    /**
     * The star table plus caption, visible only when show() is called with small set to false.
     */
    private lateinit var full: Table
    /**
     * The thumb image that replaces full when show() is called with small set to true.
     */
    private lateinit var icon: Image
    private lateinit var button: Button
    /**
     * A table whose five cells are stacks holding a yellow star at child 0 and a white overlay at
     * child 1; show() reads them by those indices.
     */
    private lateinit var stars: Table

    init {
        root = StyledTable(SkinHolder.skin)

        // Empty spacer row above the dialog.
        root.row().expand(0, 2)
        root.add()

        // Spare height is shared 2 : 1 : 7 between the top spacer, this row and the bottom spacer,
        // so the dialog sits above the middle; the negative top pad lifts it a further 100 units.
        root.row().expand().top().padTop(-100f)

        val innerRoot = StyledTable(SkinHolder.skin)
        root.add(innerRoot)

        innerRoot.row().width(320f)

        val button = StyledButton(SkinHolder.skin, "button-rate")
        innerRoot.add(button)
        button.center()
        button.pad(32f)

        val starContainer = StarStack()
        button.add(starContainer)

        val starRoot = StyledTable(SkinHolder.skin)
        starContainer.add(starRoot)
        starRoot.pad(8f)

        starRoot.row()

        // Five stars whose sizes rise and fall along a sine curve.
        val starsTable = StyledTable(SkinHolder.skin)
        starRoot.add(starsTable)
        starsTable.defaults().fill()
        for (n in 0..4) {
            // Sizes follow half a sine wave over n = 0..4, giving 25, about 39.1, 45, about 39.1
            // and 25, so the middle star is the largest.
            val size = MathUtils.sin(MathUtils.PI * n / 4) * 20 + 25
            val star = StarStack()
            starsTable.add(star).size(size)

            val yellow = Image(SkinHolder.skin.getDrawable("star"))
            star.add(yellow)
            // The square cell is size wide, so this origin is the star's centre and the 5x pop in
            // show() scales around it.
            yellow.setOrigin(size / 2f, size / 2f)

            val white = Image(SkinHolder.skin.getDrawable("star-white"))
            star.add(white)
            white.setOrigin(size / 2f, size / 2f)
        }
        stars = starsTable
        starRoot.row().spaceTop(8f)

        val ratingsHeader = Label("Rate us!", SkinHolder.skin, "default")
        starRoot.add(ratingsHeader)
        ActionUtils.fontScale(ratingsHeader, 0.5f)

        full = starRoot

        // The thumb icon shown when the dialog is small.
        val icon = Image(SkinHolder.skin.getDrawable("thumb-up-left"))
        starContainer.add(icon)
        icon.setScaling(Scaling.none)
        icon.setAlign(Align.left)
        // Rotations queued in show() pivot on the image's right edge.
        icon.setOrigin(Align.right)
        this.icon = icon

        // The listener holds this dialog so that a click can hide it.
        button.addListener(ButtonListener(this))
        this.button = button

        // Empty spacer row below the dialog.
        root.row().expand(0, 7)
        root.add()
    }

    /**
     * wait delays every entrance animation, and small chooses the thumb variant over the star
     * panel and also changes where the button comes to rest. Each call queues the full set of
     * actions again.
     */
    fun show(wait: Float, small: Boolean): Actor {
        full.isVisible = !small
        icon.isVisible = small

        resetRecursively(root)

        // Slide the button in once the wait is over.
        button.color.a = 0f
        // In order, the button jumps to x = 320, waits, pauses 0.1 s, becomes opaque at once, and
        // then swings over 1 s to x = 0, or to x = 110 for the small variant.
        ActionUtils.addAction(button, ActionUtils.sequence(
            ActionUtils.sequence(
                ActionUtils.sequence(
                    ActionUtils.sequence(
                        ActionUtils.sequence(
                            Actions.delay(0f),
                            Actions.moveTo(320f, 0f)
                        ),
                        Actions.delay(wait)
                    ),
                    Actions.delay(0.1f)
                ),
                Actions.alpha(1f)
            ),
            Actions.moveTo(if (small) 110f else 0f, 0f, 1f,
                Interpolation.swingOut)
        ))

        // Pop the yellow stars in one after another.
        var n = 0
        for (actor in stars.children) {
            val star = actor as Stack
            val yellow = ActionUtils.child(star, 0)
            // Each yellow star starts at five times its size and invisible, waits wait + 0.2·n
            // seconds, then shrinks back to full size while fading in over 1 s; with wait = 0, the
            // fifth star starts at 0.8 s and settles at 1.8 s.
            ActionUtils.addAction(yellow, ActionUtils.sequence(
                ActionUtils.sequence(
                    ActionUtils.sequence(
                        ActionUtils.parallel(Actions.scaleTo(5f, 5f), Actions.alpha(0f)),
                        Actions.delay(wait)
                    ),
                    Actions.delay(0.2f * n)
                ),
                ActionUtils.parallel(
                    Actions.scaleTo(1f, 1f, 1f, Interpolation.swingOut),
                    Actions.fadeIn(1f)
                )
            ))

            // Let the white overlay gleam over and over.
            val white = ActionUtils.child(star, 1)
            // One loop takes n·0.25 + 0.5 + 1 + (5 − n)·0.25 = 2.75 s for every star, so the stars
            // keep their 0.25 s offsets and the gleam crosses them in the same order on each pass.
            ActionUtils.addAction(white,
                ActionUtils.sequence(
                    ActionUtils.sequence(
                        Actions.alpha(0f),
                        Actions.delay(wait + 2)
                    ),
                    Actions.forever(
                        ActionUtils.sequence(
                            ActionUtils.sequence(
                                ActionUtils.sequence(
                                    Actions.delay(n * 0.25f),
                                    Actions.alpha(0.75f, 0.5f, Interpolation.fade)
                                ),
                                Actions.alpha(0f, 1f, Interpolation.fade)
                            ),
                            Actions.delay((5 - n) * 0.25f)
                        )
                    )
                ))
            // n is the star's index and sets both its pop delay and its gleam offset.
            n++
        }

        //  Wobble the thumb.
        ActionUtils.addAction(icon, ActionUtils.sequence(
            Actions.delay(wait + 2f),
            Actions.forever(
                ActionUtils.sequence(
                    ActionUtils.sequence(
                        Actions.rotateTo(-15f, 0.5f, Interpolation.fade),
                        Actions.rotateTo(0f, 1f, Interpolation.swingOut)
                    ), Actions.delay(8f)
                )
            )
        ))

        // The returned root is the caller's to add to a stage or group.
        root.zIndex = 999
        return root
    }

    /**
     * The listener calls this after a click; show() can be called again later and rebuilds the
     * animations.
     */
    fun hide() {
        root.remove()
        resetRecursively(root)
    }

    class ButtonListener(private val dialog: RateDialog) : ClickListener() {
        /**
         * Runs when a press is released over the button.
         */
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            PhysicsGame.getPlatform().rateApp()
            dialog.hide()
        }
    }
}
