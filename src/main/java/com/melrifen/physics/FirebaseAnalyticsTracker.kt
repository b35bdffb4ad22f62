/*
 * Sends game events to Firebase Analytics as an implementation of the Analytics base type. Score
 * and level events are built as bundles and logged at once on the calling thread. The screen name
 * is instead passed through Anko's doAsync and then uiThread, so setCurrentScreen runs on the main
 * thread.
 */
package com.melrifen.physics

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import common.scene.Analytics
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FirebaseAnalyticsTracker(internal val activity: Activity) : Analytics() {
	private val logTag = "Analytics"
	internal val analytics = FirebaseAnalytics.getInstance(activity)

	override fun logScore(score: Int, level: Int) {
		val b = Bundle()
		// Score and level are stored as longs here, while logLevelImproved puts level as an int
		// under the same key.
		b.putLong("score", score.toLong())
		b.putLong("level", level.toLong())
		analytics.logEvent("post_score", b)
	}

	override fun logEvent(screenName: String, screenClass: String?) {
		doAsync {
			uiThread {
				analytics.setCurrentScreen(activity, screenName, screenClass)
			}
		}
	}

	override fun logLevelImproved(level: Int, attempts: Int, stars: Int, time: Float) {
		val b = Bundle()
		b.putInt("level", level)
		b.putInt("tries", attempts)
		b.putInt("stars", stars)
		b.putFloat("time", time)
		analytics.logEvent("level_complete", b)
	}

	override fun logLevelCompleted(level: Int, stars: Int) {
		val b = Bundle()
		b.putLong("level", level.toLong())
		// The stars are sent under "character", as a string, not a number.
		b.putString("character", stars.toString())
		analytics.logEvent("level_up", b)
	}
}
