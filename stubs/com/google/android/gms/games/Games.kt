// Stand-in for Google Play services' games API (Games and its achievements, leaderboards, players
// and games clients), which no registry here serves. What the code unlocks, submits and shows is
// kept in memory for a run or a test to read.
package com.google.android.gms.games

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Games {
    @JvmStatic
    fun getAchievementsClient(activity: Activity, account: GoogleSignInAccount) = AchievementsClient(account)

    @JvmStatic
    fun getLeaderboardsClient(activity: Activity, account: GoogleSignInAccount) = LeaderboardsClient(account)

    @JvmStatic
    fun getPlayersClient(activity: Activity, account: GoogleSignInAccount) = PlayersClient(account)

    @JvmStatic
    fun getGamesClient(activity: Activity, account: GoogleSignInAccount) = GamesClient(account)
}

/** A task for a screen's intent: it fails with [error] when one is set. */
private fun intentTask(action: String, error: Exception?): Task<Intent> =
        if (error != null) Tasks.forException(error) else Tasks.forResult(Intent(action))

class AchievementsClient internal constructor(val account: GoogleSignInAccount) {
    val achievementsIntent: Task<Intent>
        get() = intentTask(ACTION_SHOW_ACHIEVEMENTS, intentError)

    fun unlock(id: String) {
        // Only recorded, in one list shared by all clients, unlike Play Games, which sends the
        // unlock for the signed-in player.
        unlocked.add(id)
    }

    companion object {
        const val ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS"

        /** Ids unlocked so far, by any client, in order. */
        @JvmField
        val unlocked = mutableListOf<String>()

        /** When set, asking for the achievements screen fails with it. */
        @JvmStatic
        var intentError: Exception? = null
    }
}

class LeaderboardsClient internal constructor(val account: GoogleSignInAccount) {
    val allLeaderboardsIntent: Task<Intent>
        get() = intentTask(ACTION_SHOW_LEADERBOARDS, intentError)

    fun submitScore(leaderboardId: String, score: Long) {
        // Only recorded, whatever the account, unlike Play Games, which posts the score to the
        // leaderboard.
        submitted.add(leaderboardId to score)
    }

    companion object {
        const val ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS"

        /** Leaderboard ids and scores submitted so far, by any client, in order. */
        @JvmField
        val submitted = mutableListOf<Pair<String, Long>>()

        /** When set, asking for the leaderboards screen fails with it. */
        @JvmStatic
        var intentError: Exception? = null
    }
}

/**
 * Has no calls, unlike Play Games' PlayersClient, which can load the current player.
 */
class PlayersClient internal constructor(val account: GoogleSignInAccount)

class GamesClient internal constructor(val account: GoogleSignInAccount) {
    fun setViewForPopups(view: View?): Task<Void> {
        viewForPopups = view
        return Tasks.forResult(null)
    }

    companion object {
        /** The view popups were last anchored to. */
        @JvmStatic
        var viewForPopups: View? = null
    }
}
