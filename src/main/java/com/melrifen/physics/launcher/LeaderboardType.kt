/*
 * Names two leaderboards; each constant holds an id that stays empty until setId assigns it.
 */
package com.melrifen.physics.launcher

enum class LeaderboardType {
    BestScores,
    Stars,
    ;
    var leaderboardId: String = ""

    fun setId(id: String) {
        leaderboardId = id
    }
}
