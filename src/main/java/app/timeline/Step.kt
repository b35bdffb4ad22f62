/*
 * to() takes a step from the pool and sets target, type and duration, target() stores the end
 * values, and start() resolves the accessor; Tween.updateTo then drives begin() and update().
 * begin() reads the start values, each running update blends start and end through easing, and
 * leaving the run snaps to the exact end or start values. free() hands the step back to the shared
 * pool, whose callbacks reset it both on the way out and on the way in.
 */
package app.timeline

/**
 * A tween that moves some values of one target, read and written through the TweenAccessor
 * registered for the target's class, from where they are when the delay ends to the values given
 * to target(). Instances come from a pool through to().
 */
class Step private constructor() : Tween<Step>() {
    /**
     * Only this target and the value type are moved; the accessor is looked up from the target's
     * class in start().
     */
    private var target: Any? = null
    private var accessor: TweenAccessor<Any>? = null
    private var type = 0
    /**
     * How many of the arrays' slots are moved, set by target(); slots past it are ignored.
     */
    private var count = 0
    private var started = false
    private var begun = false
    /**
     * All three arrays take their size from attributesLimit when the step is built, and pooled
     * steps keep that size for life.
     */
    private val startValues = FloatArray(attributesLimit)
    private val targetValues = FloatArray(attributesLimit)
    private val buffer = FloatArray(attributesLimit)

    /** How the change is spread over the run; null moves at a constant speed. */
    var easing: TweenEquation? = null

    init {
        reset()
    }

    /**
     * Drops target and accessor so a step kept in the pool holds no reference to them; the value
     * arrays are left as they are and overwritten on the next use.
     */
    override fun reset() {
        super.reset()
        target = null
        accessor = null
        type = 0
        count = 0
        started = false
        begun = false
        easing = null
    }

    /** The values the target ends with, as many as the accessor reads for this type. */
    fun target(vararg values: Float): Step {
        // The arrays cannot grow, so asking for more values than they hold fails here and not
        // later during update.
        if (values.size > attributesLimit) {
            throw RuntimeException("You cannot tween more than $attributesLimit values, see setAttributesLimit()")
        }
        // Only the first count slots are interpolated, so calling target() again with fewer values
        // shrinks what the step moves.
        values.copyInto(targetValues)
        count = values.size
        return this
    }

    /**
     * Calling start twice does nothing more; the accessor is found through the target's class or
     * any superclass, and a missing target or accessor throws.
     */
    override fun start(): Any {
        if (started) return this
        val target = target ?: throw RuntimeException("A step needs a target")
        accessor = accessorFor(target.javaClass)
            ?: throw RuntimeException("No TweenAccessor was registered for ${target.javaClass.name}")
        started = true
        return this
    }

    // The values are read from the target only now, so a step that waits in a sequence starts from
    // where the steps before it left the target.
    override fun begin() {
        // A step driven without start() resolves its accessor here, so begin() always has one.
        if (accessor == null) start()
        accessor!!.getValues(target!!, type, startValues)
        begun = true
    }

    /**
     * Example: delay 1, duration 2, time 2 gives t = 0.5; with Quad.IN that eases to 0.25, so a
     * value going from 0 to 100 is set to 25.
     */
    override fun update(step: Int, lastStep: Int, isIterationStep: Boolean, delta: Float) {
        if (isIterationStep) {
            // time counts from the start of the delay, so the delay is taken off; a duration of 0
            // jumps straight to t = 1.
            val t = if (duration > 0f) ((time - delay) / duration).coerceIn(0f, 1f) else 1f
            val eased = easing?.compute(t) ?: t
            for (i in 0 until count) {
                buffer[i] = startValues[i] + (targetValues[i] - startValues[i]) * eased
            }
            accessor!!.setValues(target!!, type, buffer)
        } else if (step > lastStep) {
            // Leaving the run forward (step 1 after 0) writes the exact end values, and leaving it
            // backward (step -1 after 0) writes the start values, so no clamped or eased rounding
            // is left behind.
            forwardChildren()
        } else if (step < lastStep) {
            rewindChildren()
        }
    }

    override fun rewindChildren() {
        // Before begin() the start values were never read, so there is nothing to restore.
        if (!begun) return
        startValues.copyInto(buffer)
        accessor!!.setValues(target!!, type, buffer)
    }

    override fun forwardChildren() {
        // moveTo can call this before any start(), and the end values need no reading from the
        // target, so only the accessor is resolved.
        if (accessor == null) start()
        targetValues.copyInto(buffer)
        accessor!!.setValues(target!!, type, buffer)
    }

    override fun free() {
        pool.free(this)
    }

    companion object {
        private var attributesLimit = 3
        private val accessors = HashMap<Class<*>, TweenAccessor<*>>()

        /**
         * reset runs on obtain as well as on free, so a step handed out is always clean and a kept
         * one drops its target.
         */
        private val pool = object : ObjectPool<Step>(20, object : PoolCallbacks<Step> {
            override fun onObtain(obj: Step) {
                obj.reset()
            }

            override fun onFree(obj: Step) {
                obj.reset()
            }
        }) {
            // The private constructor is reachable here, so the pool is the only maker of steps.
            override fun newObject(): Step = Step()
        }

        /** Registers the accessor used for targets of the given class and its subclasses. */
        fun registerAccessor(someClass: Class<*>, accessor: TweenAccessor<*>) {
            // Stored under the exact class; accessorFor walks superclasses to reach it, and a
            // second registration for a class replaces the first.
            accessors[someClass] = accessor
        }

        /**
         * The most values one step can move. Steps already made keep the room they were made with,
         * so this is set before any step is made.
         */
        fun setAttributesLimit(limit: Int) {
            attributesLimit = limit
        }

        /** A step that moves the values of the given type of target to those given to target(). */
        fun to(target: Any, tweenType: Int, duration: Float): Step {
            // The fields are set after obtain, because the pool's onObtain reset would otherwise
            // clear them.
            val step = pool.obtain()
            step.target = target
            step.type = tweenType
            step.duration = duration
            return step
        }

        @Suppress("UNCHECKED_CAST")
        private fun accessorFor(type: Class<*>): TweenAccessor<Any>? {
            // Walks from the class up its superclasses: with an accessor for class A, a target of
            // a subclass B of A is found one step up. Interfaces are not searched.
            var c: Class<*>? = type
            while (c != null) {
                // The unchecked cast holds as long as each accessor was registered for the class
                // it reads.
                accessors[c]?.let { return it as TweenAccessor<Any> }
                c = c.superclass
            }
            return null
        }
    }
}
