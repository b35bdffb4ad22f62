/*
 * Loads a single interstitial ad and keeps the timing state that MobilePlatform reads before
 * showing it. Construction initialises the ad SDK and registers this object as the ad's listener.
 * Loads start only once adRequest is set, and a failed load retries a bounded number of times.
 * Opening, closing or leaving the app through an ad update the last-ad time and the cooldown
 * counter.
 */
package com.melrifen.physics

import android.content.Context
import com.badlogic.gdx.Gdx
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.MobileAds
import java.lang.System.currentTimeMillis

class InterstitialAdManager(private val context: Context) : AdListener() {
	private val logTag = "Ads"

	val testDeviceIds = arrayListOf(
		"96DD97052584967F368812AC230FB1F7",
		"B6BE17DCDE17002B9D2177D58462B6A4",
		"6E30BF4BC0C7BB52B015ECAD68A1445B",
		"EA1A23701579C4A48A2D0B699E55E366",
		"B3EEABB8EE11C2BE770B684D95219ECB")

	private val appId = "ca-app-pub-0000000000000000~0000000000"
	private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

	val interstitial: InterstitialAd

	/**
	 * This comes to 180000 ms, which is three minutes.
	 */
	var minIntervalMs = 1000 * 60 * 3
	var maxRequests = 3

	/**
	 * These fields are volatile because the ad callbacks write them while MobilePlatform reads and
	 * changes them.
	 */
	@Volatile
	var cooldownCounter = 0

	@Volatile
	var lastAdTimeMs: Long

	@Volatile
	var adLoaded = false

	@Volatile
	private var failedLoadCount = 0

	var adRequest: AdRequest? = null
	fun loadAd() {
		try {
			// With no adRequest set yet, the elvis returns before any load, and any exception
			// thrown by loadAd is ignored.
			interstitial.loadAd(adRequest ?: return)
		} catch (e: Exception) {
		}
	}

	init {
		MobileAds.initialize(context, appId)
		interstitial = InterstitialAd(context)
		interstitial.adUnitId = adUnitId
		interstitial.adListener = this
		lastAdTimeMs = currentTimeMillis()
	}
	override fun onAdLoaded() {
		adLoaded = true
		failedLoadCount = 0
	}

	override fun onAdFailedToLoad(errorCode: Int) {
		Gdx.app.log(logTag,"Ad failed to load, error code $errorCode")
		adLoaded = false
		// Failures one to four each trigger a reload and the fifth in a row stops retrying, while
		// any successful load resets the count.
		failedLoadCount++
		if (failedLoadCount < 5)
			loadAd()
	}

	override fun onAdOpened() {
		lastAdTimeMs = currentTimeMillis()
	}

	override fun onAdLeftApplication() {
		// Goes negative, -9 with maxRequests 3, so within the interval 12 calls are refused
		// before an ad may show again.
		cooldownCounter = maxRequests * -3
	}

	override fun onAdClosed() {
		lastAdTimeMs = currentTimeMillis()
		if (cooldownCounter < 0)
			// After an ad led the user out of the app, closing it sets the last-ad time six
			// minutes ahead, so isPremium's interval check keeps holding until nine minutes after
			// the close.
			lastAdTimeMs += 2 * minIntervalMs
		loadAd()
	}
}
