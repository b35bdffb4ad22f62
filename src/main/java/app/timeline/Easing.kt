/*
 * Easing curves for Step that map the run fraction t in 0..1 to the eased fraction; both IN and
 * OUT send 0 to 0 and 1 to 1.
 */
package app.timeline

/** Maps the part of the run done, 0 to 1, to the part of the change applied. */
fun interface TweenEquation {
    /**
     * Called with t already clamped to 0..1 by Step.update.
     */
    fun compute(t: Float): Float
}

/** Quadratic easing. */
object Quad {
    /** Starts slow and speeds up. */
    @JvmField val IN = TweenEquation { t -> t * t }

    /** Starts fast and slows down. */
    @JvmField val OUT = TweenEquation { t -> -t * (t - 2) }
}
