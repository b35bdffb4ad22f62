/*
 * Base class whose service calls for achievements, leaderboards, scores and sign-in do nothing;
 * subclasses can override them, and enabled doubles as the signed-in flag.
 */
package com.melrifen.physics.launcher

open class GameServices {
    private val displayName = "Google Play Games"
    /**
     * Yields google-play-games.
     */
    private val slug = displayName
            .toLowerCase()
            .replace(" ", "-")

    var enabled = false

    /**
     * True while signed in; platforms enable the services on sign-in.
     */
    val isSignedIn: Boolean
        get() = enabled

    open fun showAchievements() {}

    open fun showLeaderboards() {}

    open fun submitScore(id: LeaderboardType, score: Long) {}

    open fun unlockAchievement(id: Badge) {}

    open fun signIn() {}

    open fun signOut() {}
}
