// Stand-in for Google Play services' sign-in API (GoogleSignIn, GoogleSignInClient,
// GoogleSignInOptions, GoogleSignInAccount), which no registry here serves. It signs in nobody on
// its own: an account is signed in only when a test sets one or hands one back as the answer to
// the sign-in intent.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /** Extra of the sign-in answer that names the account signed in. */
    const val EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT"

    /** The account signed in now, or null. */
    @JvmStatic
    var account: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = account

    /**
     * Reads the sign-in screen's answer: an answer naming an account signs it in, any other fails.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        // Only the account extra is read, unlike Play services, which decodes the sign-in
        // activity's full result.
        val email = data?.getStringExtra(EXTRA_ACCOUNT)
                ?: return Tasks.forException(ApiException(ConnectionResult.SIGN_IN_FAILED))
        val signedIn = GoogleSignInAccount(email)
        account = signedIn
        return Tasks.forResult(signedIn)
    }

    /** The answer the sign-in screen gives when the user picks [account]. */
    @JvmStatic
    fun answerFor(account: GoogleSignInAccount): Intent = Intent().putExtra(EXTRA_ACCOUNT, account.email)
}

class GoogleSignInAccount(val email: String)

class GoogleSignInOptions private constructor(val name: String) {
    companion object {
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions("games")
    }
}

class GoogleSignInClient(val activity: Activity, val options: GoogleSignInOptions) {
    /** Names of the calls made on this client, in order. */
    val calls = mutableListOf<String>()

    fun getSignInIntent(): Intent {
        calls.add("getSignInIntent")
        return Intent(ACTION_SIGN_IN).setPackage(activity.packageName)
    }

    /** Succeeds only when an account is signed in already. */
    fun silentSignIn(): Task<GoogleSignInAccount> {
        calls.add("silentSignIn")
        // Unlike Play services, whose silent sign-in may finish later, this gives an already
        // finished task and fails with SIGN_IN_REQUIRED whenever no account is set.
        val signedIn = GoogleSignIn.account
                ?: return Tasks.forException(ApiException(ConnectionResult.SIGN_IN_REQUIRED))
        return Tasks.forResult(signedIn)
    }

    fun signOut(): Task<Void> {
        calls.add("signOut")
        GoogleSignIn.account = null
        return Tasks.forResult(null)
    }

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN"
    }
}
