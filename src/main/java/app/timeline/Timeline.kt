/*
 * Groups child tweens into one tween that plays them either one after another or all at once, and
 * recycles itself through a shared pool. obtain hands out a timeline whose root is itself; steps
 * are pushed while it is unstarted, then start starts each child and derives the timeline's
 * duration from the children's total times. update then drives the children in the direction time
 * is moving. Pushing after start throws, and free returns the children, then the timeline, to
 * their pools.
 */
package app.timeline

class Timeline private constructor() : Tween<Timeline>() {
    private val children: MutableList<Tween<*>> = ArrayList(10)
    private var root: Timeline? = null
    private var parent: Timeline? = null
    private var mode: Mode = Mode.SEQUENCE
    private var started: Boolean = false

    init {
        reset()
    }

    override fun reset() {
        super.reset()
        children.clear()
        root = null
        parent = null
        started = false
    }

    // Steps are always added to the root timeline's children.
    fun push(step: Step): Timeline {
        if (started) {
            throw RuntimeException("You can't push anything to a timeline once it is started")
        }
        // root is only set in obtain, so a timeline that did not come from obtain, or has since
        // been reset, throws a NullPointerException here.
        root!!.children.add(step)
        return this
    }

    // Children are updated front to back when moving forward and back to front when moving backward.
    override fun update(step: Int, lastStep: Int, isIterationStep: Boolean, delta: Float) {
        if (!isIterationStep && step > lastStep) {
            // Kotlin's assert runs only when the JVM has assertions enabled.
            assert(delta >= 0)
            val to = delta + 1f
            children.forEach { it.updateTo(to) }

        } else if (!isIterationStep && step < lastStep) {
            assert(delta <= 0)
            val to = delta + 1f
            run {
                var i = children.size - 1
                while (i >= 0) {
                    children[i].updateTo(to)
                    --i
                }
            }

        } else {
            assert(isIterationStep)
            if (step > lastStep) {
                // On entering a new iteration forward, children are rewound, last one first,
                // before being advanced by delta.
                rewindChildren()
                children.forEach { it.updateTo(delta) }

            } else if (step < lastStep) {
                forwardChildren()
                var i = children.size - 1
                while (i >= 0) {
                    children[i].updateTo(delta)
                    --i
                }

            } else if (delta >= 0) {
                children.forEach { it.updateTo(delta) }

            } else {
                var i = children.size - 1
                while (i >= 0) {
                    children[i].updateTo(delta)
                    --i
                }
            }
        }
    }

    override fun rewindChildren() {
        for (i in children.size - 1 downTo 0) {
            children[i].rewind()
        }
    }

    override fun forwardChildren() {
        children.forEach { it.moveTo(this.duration) }
    }

    override fun finish(): Any {
        super.finish()
        children.forEach { it.finish() }
        return this
    }

    // Starts every child and lays them out one after another or side by side, depending on the mode.
    override fun start(): Any {
        // This guard also keeps a second call from adding the sequence offsets to the children's
        // delays again.
        if (started) {
            return this
        }
        duration = 0f

        val iterator = children.iterator()
        while (iterator.hasNext()) {
            val child = iterator.next()
            // Each child is started before its totalTime is read, since a nested timeline only
            // computes its duration in start.
            child.start()
            when (mode) {
                Mode.SEQUENCE -> {
                    // Each child's delay grows by the time of the children before it: total times
                    // 1, 2 and 0.5 give offsets 0, 1 and 3 and a duration of 3.5. In PARALLEL mode
                    // the same children give a duration of 2.
                    val last = duration
                    duration += child.totalTime()
                    child.delay += (last)
                }
                Mode.PARALLEL -> duration = Math.max(duration, child.totalTime())
            }
        }

        started = true
        return this
    }

    override fun free() {
        for (i in children.size - 1 downTo 0) {
            // Removing from the end empties the list without shifting elements, and each child is
            // freed as it is removed.
            children.removeAt(i).free()
        }

        pool.free(this)
    }

    companion object {
        private val poolCallbacks: PoolCallbacks<Timeline> = object : PoolCallbacks<Timeline> {
            override fun onObtain(obj: Timeline) {
                obj.reset()
            }

            override fun onFree(obj: Timeline) {
                obj.reset()
            }
        }

        private val pool = object : ObjectPool<Timeline>(10, poolCallbacks) {
            override fun newObject(): Timeline {
                return Timeline()
            }
        }

        fun obtain(): Timeline {
            val timeline = pool.obtain()
            timeline.mode = Mode.SEQUENCE
            // Set after pool.obtain returns, so a reset run through the pool callbacks cannot
            // clear it.
            timeline.root = timeline
            return timeline

        }
    }
}
