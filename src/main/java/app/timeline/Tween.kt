/*
 * Tween keeps the clock and a three-phase state machine, and subclasses only react through update,
 * begin, rewindChildren and forwardChildren. updateTo is the one place the phase changes during
 * play: it calls begin once on entering the run and update for each phase it crosses, so one large
 * delta can begin, run and finish a tween in a single call. rewind and moveTo set the clock and
 * phase directly and have the subclass restore the values.
 */
package app.timeline

/**
 * Base of Step and Timeline. A tween runs once: it waits out its delay, runs for its duration and is
 * then over. Time is moved on by updateTo(delta) (update(delta) for the owner that drives it each
 * frame); a negative delta moves it back.
 */
abstract class Tween<T> {
    /** Seconds waited before the run starts. A timeline adds the offset of each child to it. */
    var delay = 0f
    /** Seconds the run lasts, delay not included. */
    var duration = 0f
    /** When true, an ObjectList starts the tween as it is added. */
    var autoStart = true
    /** When true, an ObjectList takes the tween out and frees it once it is finished. */
    var autoRemove = true
    /** True once the run is over or finish() was called. */
    var finished = false
        protected set

    // Time since the tween began, delay included, and the part of the run it is in: -1 still in the
    // delay, 0 running, 1 over.
    protected var time = 0f
        private set
    /**
     * Changed only by updateTo, rewind and moveTo; reset puts it back to -1.
     */
    private var phase = -1

    /** Clears the tween, as it is when it comes from its pool. */
    open fun reset() {
        delay = 0f
        duration = 0f
        autoStart = true
        autoRemove = true
        finished = false
        time = 0f
        phase = -1
    }

    /** Makes the tween ready to run; returns the tween. */
    abstract fun start(): Any

    /** Gives the tween back to its pool. */
    abstract fun free()

    /** Same as free(), for the owner that took the tween out of its list. */
    fun release() {
        free()
    }

    /** Stops the tween where it is and marks it finished; returns the tween. */
    open fun finish(): Any {
        // Phase and values stay as they are; updateTo then returns at once until rewind clears the
        // flag.
        finished = true
        return this
    }

    /** The delay and the run together. */
    fun totalTime(): Float = delay + duration

    /**
     * Called when the tween moves. step is the part of the run it is now in and lastStep the one it
     * was in (-1 delay, 0 running, 1 over); isIterationStep tells whether it is now running; delta is
     * the time moved inside the run, or past its edge when it has just left it.
     */
    protected abstract fun update(step: Int, lastStep: Int, isIterationStep: Boolean, delta: Float)

    /** Puts what the tween drives back to its start values. */
    protected abstract fun rewindChildren()

    /** Puts what the tween drives at its end values. */
    protected abstract fun forwardChildren()

    /** Called once, when the delay is over and the run begins. */
    protected open fun begin() {}

    /** Moves the tween on by delta seconds, as the owner that drives it does each frame. */
    fun update(delta: Float) {
        updateTo(delta)
    }

    /** Moves the tween on by delta seconds (back when negative). A finished tween does not move. */
    fun updateTo(delta: Float) {
        // A finished tween ignores deltas in both directions.
        if (finished) return
        val from = time
        time += delta
        val end = delay + duration
        // A delta of 0 takes the forward branch, so a tween with no delay begins on its first
        // update even when that update has no time in it.
        if (delta >= 0) {
            // Example with delay 1 and duration 2: from 0 a delta of 1.5 begins the run and
            // updates with 0.5; then a delta of 2 updates with 1.5 (to 3), crosses the end and
            // reports 0.5 past it.
            if (phase == -1 && time >= delay) {
                phase = 0
                begin()
                update(0, -1, true, Math.min(time, end) - delay)
            } else if (phase == 0) {
                update(0, 0, true, Math.min(time, end) - from)
            }
            // Checked after the run update above, so a tween that begins and ends within one delta
            // passes through both.
            if (phase == 0 && time >= end) {
                phase = 1
                update(1, 0, false, time - end)
                // Only forward play sets finished; moveTo sets phase 1 without it, which leaves
                // the backward branch reachable from there.
                finished = true
            }
        } else {
            // Mirror of the forward branch: the deltas come out negative, measured back from the
            // end or down to the delay.
            if (phase == 1 && time < end) {
                phase = 0
                update(0, 1, true, Math.max(time, delay) - end)
            } else if (phase == 0) {
                update(0, 0, true, Math.max(time, delay) - from)
            }
            // Dropping below the delay reports step -1 after 0, which Step turns into
            // rewindChildren.
            if (phase == 0 && time < delay) {
                phase = -1
                update(-1, 0, false, time - delay)
            }
        }
    }

    /** Takes the tween back to its beginning, with start values. */
    fun rewind() {
        // The clock goes back before the subclass restores values, so begin() runs again on the
        // next forward update.
        time = 0f
        phase = -1
        finished = false
        rewindChildren()
    }

    /** Puts the tween past its end, at the given time, with end values. */
    fun moveTo(time: Float) {
        // finished is left as it was.
        this.time = time
        phase = 1
        forwardChildren()
    }
}
