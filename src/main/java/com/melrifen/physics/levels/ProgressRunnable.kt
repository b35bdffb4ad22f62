/*
 * Runs 0.3 s after the overlay's animations finish. While the app is unrated, each run adds one to
 * rateCondition. The prompt is added to the overlay's stack only when that count is at least 4,
 * stars is 3, at least 10 levels are completed and debug() is false. Showing it also bumps
 * rateShown and restarts the count at 0.
 */
package com.melrifen.physics.levels

import com.melrifen.physics.launcher.PhysicsGame

// Offers the rating dialog after enough three-star results.
class ProgressRunnable(private val screen: ResultScreen, private val stars: Int) : Runnable {
    override fun run() {
        val debug = PhysicsGame.platform.debug()
        val preferences = PhysicsGame.preferences
        if (!preferences.isRated) {
            preferences.rateCondition = preferences.rateCondition + 1
            if (preferences.rateCondition < 4 || stars != 3 || screen.game.level.progress.completedCount() < 10 || debug) {
                return
            }
            screen.stack.addActor(screen.rateDialog.show(0f, false))
            preferences.rateShown = preferences.rateShown + 1
            preferences.rateCondition = 0
        }
    }
}
