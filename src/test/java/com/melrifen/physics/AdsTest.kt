/*
 * Launches the Android activity under Robolectric and drives its interstitial ad manager. It
 * checks the consent settings on load requests and the stop after five failed loads in a row. It
 * then checks the gating of isPremium: early requests pass without an ad, and a later request
 * returns true and posts the ad's show. How many requests pass depends on the time since the last
 * ad and on whether the player left the app from it.
 */
package com.melrifen.physics

import android.os.Looper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.melrifen.physics.launcher.PhysicsGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAndroidGraphics::class])
class AdsTest {
    @Before
    fun reset() = resetStandIns()

    @Test
    fun adsLoadWithTheConsentRequestRetryAndShowAfterTheCooldown() {
        // Creating the activity builds the platform and its ad manager.
        Robolectric.buildActivity(AndroidLauncher::class.java).setup()
        val platform = PhysicsGame.platform as MobilePlatform
        val ads = platform.adManager
        val ad = ads.interstitial
        // The SDK is initialised with the app id once, at startup.
        assertEquals(listOf("ca-app-pub-0000000000000000~0000000000"), MobileAds.initializedWith)

        platform.setTrackingEnabled(false)
        // Runs the load posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ads.testDeviceIds, ad.loadRequests.single().testDevices)
        // With tracking off, the request asks for non-personalised ads through the AdMob extras,
        // with "npa" set to "1".
        assertEquals("1", ad.loadRequests.single().getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
        assertFalse(platform.canShowAds())

        // five failed loads in a row, then no more; a loaded ad resets the count
        InterstitialAd.loadErrorCode = 3
        platform.setTrackingEnabled(true)
        shadowOf(Looper.getMainLooper()).idle()
        // One successful load followed by five failed ones; no sixth retry is made.
        assertEquals(6, ad.loadRequests.size)
        // With tracking on, no non-personalised extras are sent.
        assertNull(ad.loadRequests.last().getNetworkExtrasBundle(AdMobAdapter::class.java))
        assertTrue(platform.canShowAds())
        InterstitialAd.loadErrorCode = null
        ads.loadAd()
        InterstitialAd.loadErrorCode = 3
        ads.loadAd()
        // After one success (7), a failing load again stops after five attempts: 7 + 5 = 12.
        assertEquals(12, ad.loadRequests.size)
        InterstitialAd.loadErrorCode = null
        ads.loadAd()

        // within three minutes of the start: three requests pass, the fourth shows the loaded ad
        repeat(3) { assertFalse(platform.isPremium) }
        // The fourth request returns true and posts the show of the loaded ad.
        assertTrue(platform.isPremium)
        // Runs the posted show so it can be counted.
        runPosted()
        assertEquals(1, ad.shows)

        // after the three minutes the first request shows one
        ads.onAdClosed()
        // Moves the last ad time back just past three minutes, so the next request shows an ad.
        ads.lastAdTimeMs -= 3 * 60 * 1000 + 1
        assertTrue(platform.isPremium)
        runPosted()
        assertEquals(2, ad.shows)

        // the player left the app from the ad: twelve requests pass, eight minutes on still within
        ads.onAdLeftApplication()
        ads.onAdClosed()
        ads.lastAdTimeMs -= 8 * 60 * 1000
        // After the player left the app, the cooldown is longer: even eight minutes on, twelve
        // requests pass before the thirteenth shows an ad.
        repeat(12) { assertFalse(platform.isPremium) }
        assertTrue(platform.isPremium)
        runPosted()
        assertEquals(3, ad.shows)
    }
}
