// Stand-in for Google Play services' GoogleApiAvailability and ConnectionResult, which no registry
// here serves. Play services are reported available unless a test sets another status.
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
    /** The status every check reports; SUCCESS means Play services are available. */
    var status = ConnectionResult.SUCCESS

    /**
     * Ignores the context and returns the set status, unlike Play services, which checks the
     * installed app.
     */
    fun isGooglePlayServicesAvailable(context: Context): Int = status

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}

/**
 * The status codes that a Play services check can give.
 */
class ConnectionResult {
    companion object {
        const val SUCCESS = 0
        const val SERVICE_MISSING = 1
        const val SERVICE_VERSION_UPDATE_REQUIRED = 2
        const val SIGN_IN_REQUIRED = 4
        const val INVALID_ACCOUNT = 5
        const val TIMEOUT = 14
        const val SIGN_IN_FAILED = 17
        const val SERVICE_UPDATING = 18
    }
}
