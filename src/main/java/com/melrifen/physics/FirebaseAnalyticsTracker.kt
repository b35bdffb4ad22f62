package com.melrifen.physics

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import common.core.AnalyticsTracker
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FirebaseAnalyticsTracker(internal val activity: Activity) : AnalyticsTracker() {
	private val logTag = "Analytics"
	internal val analytics = FirebaseAnalytics.getInstance(activity)

	override fun logPostScore(score: Int, level: Int) {
		val b = Bundle()
		// Score and level are sent as longs here, while logLevelComplete sends the level as an
		// Int.
		b.putLong("score", score.toLong())
		b.putLong("level", level.toLong())
		analytics.a("post_score", b)
	}

	override fun logScreenView(screenName: String, screenClass: String?) {
		// Goes through uiThread so setCurrentScreen runs on the main thread, whatever thread calls
		// this.
		doAsync {
			uiThread {
				analytics.setCurrentScreen(activity, screenName, screenClass)
			}
		}
	}

	override fun logLevelComplete(level: Int, numberOfTries: Int, numberOfStars: Int, finishTimeSeconds: Float) {
		val b = Bundle()
		b.putInt("level", level)
		b.putInt("tries", numberOfTries)
		b.putInt("stars", numberOfStars)
		b.putFloat("time", finishTimeSeconds)
		analytics.a("level_complete", b)
	}

	override fun logLevelUp(level: Int, characterId: Int) {
		val b = Bundle()
		b.putLong("level", level.toLong())
		// The character id is sent as a string, not a number.
		b.putString("character", characterId.toString())
		analytics.a("level_up", b)
	}
}
