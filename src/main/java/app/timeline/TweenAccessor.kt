package app.timeline

/**
 * Reads and writes the values a Step drives on targets of type T. tweenType tells which values.
 */
interface TweenAccessor<T> {
    /** Writes the current values into returnValues and returns how many there are. */
    fun getValues(target: T, tweenType: Int, returnValues: FloatArray): Int

    /** Sets the values on the target. */
    fun setValues(target: T, tweenType: Int, values: FloatArray)
}
