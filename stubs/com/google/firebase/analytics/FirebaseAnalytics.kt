// Stand-in for Firebase Analytics, which no registry here serves. It sends nothing: the events and
// screens it is given are kept in memory for a run or a test to read.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    /** Events logged so far, by name with their parameters, in order. */
    val events = mutableListOf<Pair<String, Bundle?>>()

    /** Screen names and classes set so far, in order. */
    val screens = mutableListOf<Pair<String?, String?>>()

    fun logEvent(name: String, params: Bundle?) {
        // Names and parameters are stored unchecked, unlike Firebase, which rejects invalid event
        // names.
        events.add(name to params)
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        screens.add(screenName to screenClassOverride)
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
