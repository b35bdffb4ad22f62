/*
 * Kotlin shorthands over scene2d actions, colours, labels and stages, each passing straight to one
 * helper. Because the SequenceAction and ParallelAction overloads are more specific, their results
 * pick those overloads next, so a then b then c builds one sequence of three and does not nest
 * sequences.
 */
package app.timeline

import com.melrifen.physics.LabelCountAction
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction
import com.badlogic.gdx.scenes.scene2d.ui.Label

/** This action, then the other one. */
infix fun Action.then(action: Action): SequenceAction = sequenceWith(action)

/** Adds the action at the end of this sequence. */
infix fun SequenceAction.then(action: Action): SequenceAction = appendAction(action)

/** This action and the other one at the same time. */
infix fun Action.along(action: Action): ParallelAction = parallelWith(action)

/** Adds the action to this parallel group. */
infix fun ParallelAction.along(action: Action): ParallelAction = addParallel(action)

/**
 * Lets actor += action stand for withAction(action).
 */
operator fun Actor.plusAssign(action: Action) {
    withAction(action)
}

/**
 * Lets stage += actor stand for addActorToStage(actor).
 */
operator fun Stage.plusAssign(actor: Actor) {
    addActorToStage(actor)
}

/** A copy of the color with the given alpha. */
fun Color.copy(alpha: Float? = null): Color = copyWithAlpha(alpha = alpha)

/**
 * Reached by a call with no argument or with alpha named; both overloads end in the same
 * copyWithAlpha call.
 */
fun Color.withAlpha(alpha: Float? = null): Color = copyWithAlpha(alpha = alpha)

/**
 * withFontScale, scaleLabel and scaleFontHeight are three names for the same fontScale call, and
 * tintLabel and tinted two names for withColor.
 */
fun Label.withFontScale(fontScale: Float): Label = fontScale(fontScale)

fun Label.scaleLabel(fontScale: Float): Label = fontScale(fontScale)

fun Label.scaleFontHeight(fontScale: Float): Label = fontScale(fontScale)

fun Label.tintLabel(color: Color): Label = withColor(color)

fun Label.tinted(color: Color): Label = withColor(color)

/** Centres the label's text; align is not used. */
fun Label.alignText(align: Int): Label = centerText(align)

/** Adds the actor to the stage's root; returns the stage. */
fun Stage.withActor(actor: Actor): Stage = addToRoot(actor)

/** An action that counts the label's number from start to end over duration seconds. */
fun countUp(start: Int, end: Int, duration: Float): LabelCountAction =
    labelCountAction(start, end, duration, Interpolation.linear, 0)

/**
 * A positional Float argument resolves to this overload and not the Float? one, because Float is
 * the more specific type.
 */
fun Color.withAlpha(a: Float): Color = copyWithAlpha(alpha = a)
