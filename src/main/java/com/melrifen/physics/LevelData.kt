package com.melrifen.physics

import java.util.Arrays

/**
 * History holds five ints, all zero by default.
 */
class LevelData (
        var stars: Int = 0,
        var time: Float = 0f,
        var tries: Int = 0,

        var history: IntArray = IntArray(5)
) {
    fun hasRecord(): Boolean {
        // Returns true if any history entry is positive. All zeros or an empty array give false.
        return (history.firstOrNull { it > 0 } ?: 0) > 0
    }

    /**
     * The names these values are also read under: the history holds the records (the attempt
     * that first reached each star count, and the best score in slot 4), tries counts the
     * attempts, and time holds the bonus time.
     */
    var records: IntArray
        get() = history
        set(value) {
            history = value
        }
    val scores: IntArray
        get() = history
    var attempts: Int
        get() = tries
        set(value) {
            tries = value
        }
    var bonus: Float
        get() = time
        set(value) {
            time = value
        }

    fun isCompleted(): Boolean = hasRecord()

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is LevelData) {
                if (stars != other.stars) return false
                // compareTo makes NaN equal to NaN and treats 0.0 and -0.0 as different.
                if (time.compareTo(other.time) != 0) return false
                if (tries != other.tries) return false
                if (!Arrays.equals(history, other.history)) return false

                return true
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = stars
        result = 31 * result + time.hashCode()
        result = 31 * result + tries
        // Hashes the array contents, so equal histories give equal codes.
        result = 31 * result + Arrays.hashCode(history)
        return result
    }

    override fun toString(): String {
        return "Data(stars=$stars, time=$time, tries=$tries, t=${Arrays.toString(history)})"
    }
}
