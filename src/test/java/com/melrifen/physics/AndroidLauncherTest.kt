/*
 * Checks under Robolectric that the Android launcher activity puts the game's platform, analytics
 * and game-services objects into PhysicsGame, and that each one reaches the Android and Google
 * Play APIs as expected. Every test builds the activity through its lifecycle with setup(). It
 * then reads the PhysicsGame singletons and the records that the API classes keep, such as
 * unlocked achievements, submitted scores and logged events. Those records are static and outlive
 * a test, so resetStandIns clears them before each one. Anything produced on a background thread
 * is read only after runPosted.
 */
package com.melrifen.physics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.GamesClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.melrifen.physics.launcher.Badge
import com.melrifen.physics.launcher.LeaderboardType
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.openUrl
import org.jetbrains.anko.BackgroundExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/** Clears what the stand-ins keep between tests (one Robolectric sandbox serves them all). */
fun resetStandIns() {
    // With no account, every test starts signed out; the first test relies on this when it expects
    // isSignedIn to be false after the silent sign-in.
    GoogleSignIn.account = null
    AchievementsClient.unlocked.clear()
    AchievementsClient.intentError = null
    LeaderboardsClient.submitted.clear()
    GamesClient.viewForPopups = null
    MobileAds.initializedWith.clear()
    InterstitialAd.loadErrorCode = null
    // Only the event list is cleared here; the analytics test clears the screen list itself.
    FirebaseAnalytics.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).events.clear()
}

/** Lets doAsync blocks and what they post to the main thread run. */
fun runPosted() {
    // The order matters: background blocks finish first, so whatever they post to the main looper
    // is already queued when idle() runs it. Reversed, posted work could still be pending when
    // assertions read it.
    BackgroundExecutor.await()
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class])
class AndroidLauncherTest {
    /**
     * Runs before every test, so records left by an earlier test cannot satisfy a later assertion.
     */
    @Before
    fun reset() = resetStandIns()

    @Test
    fun startBuildsTheServicesAndSignsInSilentlyOnResume() {
        // setup() takes the activity through create, start and resume, so the silent sign-in of
        // the resume path has already run once.
        val controller = Robolectric.buildActivity(AndroidLauncher::class.java).setup()
        val activity = controller.get()
        assertTrue(activity.applicationListener is Launcher)
        assertTrue(PhysicsGame.platform is MobilePlatform)
        assertTrue(PhysicsGame.analytics is FirebaseAnalyticsTracker)
        val services = PhysicsGame.gameServices as GameServices
        assertSame(activity, services.activity)
        // Exactly one silent sign-in has run, from the resume during setup, and with no account
        // yet the player stays signed out.
        assertEquals(listOf("silentSignIn"), services.signInClient.calls)
        assertFalse(services.isSignedIn)

        GoogleSignIn.account = GoogleSignInAccount("player@example.com")
        // Pausing and resuming repeats the silent sign-in, which now finds the account; signing in
        // also points the games client's popups at the content view.
        controller.pause().resume()
        assertTrue(services.isSignedIn)
        assertSame(activity.findViewById(android.R.id.content), GamesClient.viewForPopups)
    }

    @Test
    fun gameServicesSignInShowScreensAndReport() {
        val activity = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
        val shadow = shadowOf(activity)
        val services = PhysicsGame.gameServices as GameServices

        // no client yet: sign in first, a cancelled sign-in leaves the player signed out
        services.showAchievements()
        // The screen request cannot run without a client, so the first activity started is the
        // sign-in intent, with request code 9001.
        var started = shadow.nextStartedActivityForResult
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.action)
        assertEquals(9001, started.requestCode)
        // A cancelled result carries no data, so no account is taken and the request is not
        // carried out.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertFalse(services.isSignedIn)

        services.showLeaderboards()
        started = shadow.nextStartedActivityForResult
        // Once the OK result signs in, the pending leaderboard request runs and starts its screen
        // with request code 5001, and the pending callback falls back to the default.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, GoogleSignIn.answerFor(GoogleSignInAccount("p@example.com")))
        assertTrue(services.isSignedIn)
        started = shadow.nextStartedActivityForResult
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, started.intent.action)
        assertEquals(5001, started.requestCode)
        assertSame(services.defaultCallback, services.pendingCallback)

        // a failed intent signs out and signs in again with the action still pending
        AchievementsClient.intentError = IllegalStateException("expired")
        // The failing intent makes the service sign out and start sign-in again, keeping
        // showAchievements pending so it runs after the OK result below.
        services.showAchievements()
        assertFalse(services.isSignedIn)
        started = shadow.nextStartedActivityForResult
        assertEquals(9001, started.requestCode)
        // Cleared before the result arrives; otherwise the replayed request would fail again and
        // start yet another sign-in.
        AchievementsClient.intentError = null
        shadow.receiveResult(started.intent, Activity.RESULT_OK, GoogleSignIn.answerFor(GoogleSignInAccount("p@example.com")))
        started = shadow.nextStartedActivityForResult
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, started.intent.action)
        assertEquals(5001, started.requestCode)

        services.unlockAchievement(Badge.Rookie)
        services.submitScore(LeaderboardType.Stars, 42)
        // Each badge and leaderboard maps to its configured id string, and the Int score arrives
        // widened to Long.
        assertEquals(listOf("YOUR_ROOKIE_ACHIEVEMENT_ID"), AchievementsClient.unlocked)
        assertEquals(listOf("YOUR_STARS_LEADERBOARD_ID" to 42L), LeaderboardsClient.submitted)
    }

    @Test
    fun analyticsReachFirebaseWithTheTrackersNamesAndParameters() {
        val activity = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
        val firebase = FirebaseAnalytics.getInstance(activity)
        // Cleared here because resetStandIns clears only the event list.
        firebase.screens.clear()
        PhysicsGame.analytics.apply {
            // A two-string logEvent is recorded as a screen view rather than an event, as the
            // assertion on screens shows.
            logEvent("3", "Level")
            logLevelCompleted(3, 2)
            logLevelImproved(3, 4, 2, 1.5f)
            logScore(1528, 3)
        }
        // Nothing reaches Firebase until the background blocks and their posted work have run.
        runPosted()
        assertEquals(listOf("3" to "Level"), firebase.screens)
        assertEquals(listOf("level_up", "level_complete", "post_score"), firebase.events.map { it.first })
        // The events come out in the order of the three logging calls.
        val (up, complete, score) = firebase.events.map { it.second!! }
        // For logLevelCompleted(3, 2), the level is stored as a Long and the second argument as
        // the string "2".
        assertEquals(listOf(3L, "2"), listOf(up.get("level"), up.get("character")))
        // The improved-level event keeps its Int and Float types: level 3, tries 4, stars 2 and
        // time 1.5.
        assertEquals(listOf(3, 4, 2, 1.5f), listOf("level", "tries", "stars", "time").map { complete.get(it) })
        assertEquals(listOf(1528L, 3L), listOf(score.get("score"), score.get("level")))
    }

    @Test
    fun platformReadsTheDeviceAndOpensIntents() {
        // The build values are set before the activity exists, so deviceInfo reads them:
        // manufacturer and model, then the Android release on a second line.
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel("X1")
        ShadowBuild.setVersionRelease("14")
        val activity = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
        val shadow = shadowOf(activity)
        val platform = PhysicsGame.platform
        assertEquals("Magic Hat", platform.appName)
        assertEquals("1.0.5", platform.version)
        assertEquals("Acme X1\nAndroid 14", platform.deviceInfo)

        val phone = shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setSimCountryIso("us")
        phone.setNetworkCountryIso("us")
        // With both codes set to "us", the device does not count as being in the EEA; forceEea
        // overrides that check.
        assertFalse(platform.isInEea)
        platform.forceEea = true
        assertTrue(platform.isInEea)
        platform.forceEea = false
        // Each pair puts a listed country code in either the SIM or the network slot, so either
        // source alone is enough, and an empty network code does not cancel the SIM code.
        for ((sim, network) in listOf("de" to "us", "us" to "fr", "gb" to "us", "gr" to "")) {
            phone.setSimCountryIso(sim)
            phone.setNetworkCountryIso(network)
            assertTrue("$sim $network", platform.isInEea)
        }

        // what Launcher.create does first; create() does not run without a GL surface
        PhysicsGame.preferences = GameSettings()
        PhysicsGame.preferences.rated = false
        // rate() marks the game as rated through PhysicsGame.preferences. Because a new
        // GameSettings instance reads it back as rated, the flag was stored, not only held in
        // memory.
        platform.rate()
        assertTrue(GameSettings().isRated)
        var started = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("market://details?id=com.melrifen.physics", started.dataString)

        // The share goes out as a chooser that wraps ACTION_SEND, with the second argument as the
        // text and the first as the subject.
        platform.trackEvent("Magic Hat", "Try it")
        started = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        val share = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "Try it", "Magic Hat"),
                listOf(share.action, share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_SUBJECT)))

        // The top-level openUrl reaches the activity and starts a plain ACTION_VIEW with the
        // address as its data.
        openUrl("https://www.studio.example/p/games.html")
        started = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.studio.example/p/games.html", started.dataString)
    }
}
