/*
 * Connects the game's launcher-level service calls to Google Play Games: sign-in runs through an
 * activity result, and the signed-in account is used to create the achievements and leaderboards
 * clients. When a request needs those clients, showAchievements or showLeaderboards stores an
 * action in pendingCallback and starts sign-in, and onSignedIn runs that action and clears it.
 * onComplete handles a finished sign-in task, and a failed intent request signs out. The sign-out
 * listener signs in again while an action is still pending, so the request is retried once the
 * account is fresh. Scores and unlocks are dropped while the clients are null.
 */
package com.melrifen.physics

import android.app.Activity
import android.content.Intent
import com.melrifen.physics.launcher.Badge
import com.melrifen.physics.launcher.LeaderboardType
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

/**
 * Also an OnCompleteListener<Any>, so the instance itself can be registered on a task whose result
 * is a GoogleSignInAccount; see onComplete.
 */
class GameServices(val activity: Activity) : com.melrifen.physics.launcher.GameServices(),
                                             OnCompleteListener<Any> {

    /**
     * These clients are null until onSignedIn and again after onSignedOut, and the show methods
     * treat a null client as not signed in.
     */
    private var achievementsClient: AchievementsClient? = null
    private var leaderboardsClient: LeaderboardsClient? = null
    private var playersClient: com.google.android.gms.games.PlayersClient? = null
    private var gamesClient: com.google.android.gms.games.GamesClient? = null

    val signInClient: GoogleSignInClient

    /**
     * Always the single EmptyCallback object, so a pendingCallback that differs from it marks a
     * request still waiting to run.
     */
    val defaultCallback: () -> Unit = EmptyCallback
    /**
     * Set by the show methods before they sign in or invoke, and reset to defaultCallback by
     * onSignedIn or by a successful intent listener.
     */
    var pendingCallback: () -> Unit = defaultCallback

    private val tag: String = "GameServices"
    private val intentRequestCode = 5001
    /**
     * Internal so other code in the module can match the sign-in activity's result against it;
     * intentRequestCode is used only for the Play Games UI screens.
     */
    internal val signInRequestCode = 9001

    override fun signIn() {
        super.signIn()

        // When Play services count as unavailable, no intent starts and any pendingCallback stays
        // set.
        if (isPlayServicesAvailable()) {
            activity.startActivityForResult(signInClient.getSignInIntent(), signInRequestCode)
        }
    }

    /**
     * Returns true for SUCCESS and also for the update, sign-in, account, timeout and updating
     * statuses listed below, and false for any other status, e.g. SERVICE_MISSING.
     */
    fun isPlayServicesAvailable(): Boolean {
        val gaa = GoogleApiAvailability.getInstance()
        // A null instance falls back to SERVICE_MISSING, which the when below maps to false.
        val status = gaa?.isGooglePlayServicesAvailable(activity) ?: ConnectionResult.SERVICE_MISSING

        return when (status) {
            ConnectionResult.SUCCESS,
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
            ConnectionResult.SIGN_IN_REQUIRED,
            ConnectionResult.INVALID_ACCOUNT,
            ConnectionResult.TIMEOUT,
            ConnectionResult.SIGN_IN_FAILED,
            ConnectionResult.SERVICE_UPDATING -> {
                true
            }
            else -> false
        }
    }

    /** Whether Play services can be used, as [isPlayServicesAvailable] tells. */
    val playServicesAvailable: Boolean
        get() = isPlayServicesAvailable()

    /**
     * Sets the ids on the shared LeaderboardType and Badge entries before submitScore or
     * unlockAchievement reads them; every new instance writes them again.
     */
    init {
        LeaderboardType.BestScores.leaderboardId = "YOUR_BEST_SCORES_LEADERBOARD_ID"
        LeaderboardType.Stars.leaderboardId = "YOUR_STARS_LEADERBOARD_ID"

        Badge.ThreeStars.id = "YOUR_THREE_STARS_ACHIEVEMENT_ID"
        Badge.Rookie.id = "YOUR_ROOKIE_ACHIEVEMENT_ID"
        Badge.Apprentice.id = "YOUR_APPRENTICE_ACHIEVEMENT_ID"
        Badge.Adept.id = "YOUR_ADEPT_ACHIEVEMENT_ID"
        Badge.Bouncy.id = "YOUR_BOUNCY_ACHIEVEMENT_ID"

        signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
    }

    override fun signOut() {
        super.signOut()

        // With no cached account no sign-out task runs, so SignOutListener and onSignedOut are not
        // reached from here.
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            signInClient.signOut().addOnCompleteListener(activity, SignOutListener(this))
        }
    }

    /**
     * Registered with the activity, so it is bound to that activity's lifecycle. It clears the
     * clients whether or not the sign-out task succeeded.
     */
    private class SignOutListener(private val gameServices: GameServices) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            val successful = task.isSuccessful
            val message = "signOut(): " + if (successful) "success" else "failed"
            gameServices.onSignedOut()

            // A pending action means the user asked for something that needs a fresh sign-in
            if (gameServices.pendingCallback != gameServices.defaultCallback) {
                // The fresh sign-in reaches onSignedIn, which runs the pending action again.
                gameServices.signIn()
            }
        }
    }

    /**
     * The clients are created before pendingCallback runs, because the actions use safe calls and
     * do nothing while a client is null.
     */
    fun onSignedIn(googleSignInAccount: GoogleSignInAccount) {
        enabled = true
        achievementsClient = Games.getAchievementsClient(activity, googleSignInAccount)
        leaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount)

        playersClient = Games.getPlayersClient(activity, googleSignInAccount)
        gamesClient = Games.getGamesClient(activity, googleSignInAccount)

        pendingCallback.invoke()
        // This reset happens as soon as invoke returns, before its async listeners fire. A failure
        // after a sign-in therefore signs out without signing in again, but on the direct,
        // already-signed-in path the action is still pending and one retry follows.
        pendingCallback = defaultCallback

        // Anchor Play Games popups to the activity's content view
        Games.getGamesClient(activity, googleSignInAccount)
                .setViewForPopups(activity.window.decorView.findViewById(android.R.id.content))
    }

    /**
     * Leaves pendingCallback as it is; submitScore and unlockAchievement become no-ops.
     */
    fun onSignedOut() {
        enabled = false
        achievementsClient = null
        leaderboardsClient = null

        playersClient = null
        gamesClient = null
    }

    /**
     * The action is stored first, so it runs either now or from onSignedIn after sign-in.
     */
    override fun showAchievements() {
        pendingCallback = ShowAchievementsAction(this)

        if (achievementsClient == null) {
            signIn()
        } else {
            pendingCallback.invoke()
        }
    }

    /**
     * A callable object rather than a lambda, so its listeners can reach gameServices and its
     * private clients through the reference they hold.
     */
    class ShowAchievementsAction(val gameServices: GameServices) : () -> Unit {
        override fun invoke() {
            gameServices.achievementsClient?.achievementsIntent
                    ?.addOnSuccessListener(AchievementsIntentListener(this))
                    ?.addOnFailureListener(AchievementsFailureListener(this))
        }

        class AchievementsIntentListener(private val action: ShowAchievementsAction) : OnSuccessListener<Intent> {
            override fun onSuccess(intent: Intent?) {
                // Clearing pendingCallback after the launch keeps a later sign-out from starting
                // sign-in again.
                action.gameServices.activity.startActivityForResult(intent, action.gameServices.intentRequestCode)
                action.gameServices.pendingCallback = action.gameServices.defaultCallback
            }
        }

        class AchievementsFailureListener(private val action: ShowAchievementsAction) : OnFailureListener {
            override fun onFailure(e: Exception) {
                val message = "showAchievements: " + e.message

                // Signs out; SignOutListener then signs in again if this action is still pending.
                action.gameServices.signOut()
            }
        }
    }

    /**
     * Same flow as showAchievements, using the leaderboards client and the all-leaderboards
     * screen.
     */
    override fun showLeaderboards() {
        pendingCallback = ShowLeaderboardsAction(this)

        if (leaderboardsClient == null) {
            signIn()
        } else {
            pendingCallback.invoke()
        }
    }

    class ShowLeaderboardsAction(val gameServices: GameServices) : () -> Unit {
        override fun invoke() {
            gameServices.leaderboardsClient?.allLeaderboardsIntent
                    ?.addOnSuccessListener(LeaderboardsIntentListener(this))
                    ?.addOnFailureListener(LeaderboardsFailureListener(this))
        }

        class LeaderboardsIntentListener(private val action: ShowLeaderboardsAction) : OnSuccessListener<Intent> {
            override fun onSuccess(intent: Intent?) {
                action.gameServices.activity.startActivityForResult(intent, action.gameServices.intentRequestCode)
                action.gameServices.pendingCallback = action.gameServices.defaultCallback
            }
        }

        class LeaderboardsFailureListener(private val action: ShowLeaderboardsAction) : OnFailureListener {
            override fun onFailure(e: Exception) {
                val message = "showLeaderboards: " + e.message

                action.gameServices.signOut()
            }
        }
    }


    override fun unlockAchievement(id: Badge) {
        // Dropped, not queued, while signed out.
        achievementsClient?.unlock(id.id)
    }

    override fun submitScore(id: LeaderboardType, score: Long) {
        leaderboardsClient?.submitScore(id.leaderboardId, score)
    }


    /**
     * On success the result is cast to GoogleSignInAccount, and a result of any other type throws
     * ClassCastException. On failure the clients are cleared and pendingCallback is kept.
     */
    override fun onComplete(task: Task<Any>) {
        if (task.isSuccessful) {
            val signedInAccount = task.result as GoogleSignInAccount
            onSignedIn(signedInAccount)
        } else {
            val message = "signInSilently(): failure ${task.exception?.message}${task.exception?.cause}"
            onSignedOut()
        }
    }

    private object EmptyCallback : () -> Unit {
        override fun invoke() {
        }
    }
}
