// Stand-in for Google Play services' ApiException, which no registry here serves.
package com.google.android.gms.common.api

/**
 * A failed Play services call, with the status code it failed with (a ConnectionResult code).
 */
class ApiException(val statusCode: Int) : Exception("status $statusCode")
