/*
 * Answers the level select's questions about one level set from the saved StatsStore. Level
 * numbers start at 1, and the answers are read on every call, so they follow changes to the stats.
 */
package com.melrifen.physics.levels

import com.melrifen.physics.StatsStore

/**
 * What the level select shows of a level set: how many levels there are, how many are unlocked and
 * which ones are completed, read from the saved stats.
 */
class LevelSelect(private val progress: StatsStore, val levelCount: Int) {

    /**
     * The number of levels in the set.
     */
    val count: Int
        get() = levelCount

    /**
     * Levels up to this number can be played: StatsStore's unlocked count, never more than the
     * set holds.
     */
    val unlocked: Int
        get() = Math.min(progress.unlockedLevels(), levelCount)

    /**
     * Example: with 5 unlocked, level 5 is playable and level 6 is locked.
     */
    fun isLocked(number: Int): Boolean = number > unlocked

    /**
     * Reads the stats of the given level without selecting it.
     */
    fun isCompleted(number: Int): Boolean = progress.dataMap.get(number)?.isCompleted() ?: false

    /**
     * A level with no stored entry counts as 0 stars.
     */
    fun stars(number: Int): Int = progress.dataMap.get(number)?.stars ?: 0
}
