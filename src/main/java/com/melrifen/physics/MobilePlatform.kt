/*
 * Android side of the game's Platform, covering app info, ad gating, consent-driven ad requests,
 * store rating, EEA detection and a share sheet. setTrackingEnabled builds the AdRequest that
 * InterstitialAdManager needs before it can load anything. isPremium reads and changes the
 * manager's cooldown counter and, when an ad is loaded, schedules it to be shown on the UI thread.
 */
package com.melrifen.physics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import com.melrifen.physics.launcher.Platform
import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MobilePlatform(private val activity: Activity) : Platform() {
	/**
	 * Starts false, so canShowAds returns false until setTrackingEnabled(true) is called.
	 */
	private var personalizedAds = false

	override val packageName = activity.packageName
	override val appName = activity.resources.getString(activity.applicationInfo.labelRes)
	override val version = "1.0.5"
	override val deviceInfo: String
		get() = "${Build.MANUFACTURER} ${Build.MODEL}\nAndroid ${Build.VERSION.RELEASE}"
	/**
	 * A Handler created without a looper is bound to the constructing thread, so the posts in
	 * setTrackingEnabled run on that thread.
	 */
	private val handler = Handler()

	override fun canShowAds() = personalizedAds

	override val isPremium: Boolean
		get() {
			// within the minimum interval an ad is only shown once more than maxRequests requests came in
			if (System.currentTimeMillis() - adManager.lastAdTimeMs <= adManager.minIntervalMs) {
				// With maxRequests at 3, calls that push the counter to 1, 2 or 3 inside the
				// interval return false, and the fourth call goes on to the loaded check. Outside
				// the interval the counter is left unchanged.
				adManager.cooldownCounter++
				if (adManager.cooldownCounter <= adManager.maxRequests)
					return false
			}
			if (adManager.adLoaded) {
				adManager.doAsync {
					uiThread {
						// show the interstitial if it is loaded, otherwise request a new one
						if (adManager.interstitial.isLoaded) {
							adManager.interstitial.show()
							adManager.lastAdTimeMs = System.currentTimeMillis()
							adManager.cooldownCounter = 0
						} else {
							adManager.loadAd()
						}
					}
				}
				// Returns true as soon as the show is scheduled, before the UI thread has checked
				// whether the interstitial is really loaded.
				return true
			}
			return false
		}

	/**
	 * Creating the manager here initialises the ad SDK whenever this platform is constructed.
	 */
	internal val adManager = InterstitialAdManager(activity)

	override fun setTrackingEnabled(value: Boolean) {
		personalizedAds = value
		handler.post {
			adManager ?: return@post
			val builder = AdRequest.Builder()
			for (deviceId in adManager.testDeviceIds)
				builder.addTestDevice(deviceId)
			builder.tagForChildDirectedTreatment(false);
			Gdx.app.log("Consent", "Personalized: $value")
			if (!value) {
				val extras = Bundle()
				// Setting the AdMob extra "npa" to "1" asks for non-personalised ads.
				extras.putString("npa", "1")
				builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
			}

			// The request is kept on the manager, so retries and the reload after an ad closes
			// reuse the same consent setting.
			adManager.adRequest = builder.build()
			adManager.loadAd()
		}
	}

	override fun rateInStore() {
		super.rateInStore()
		// The market: scheme opens the store listing for this package, and if no app can handle
		// the intent the exception is ignored and nothing opens.
		val url = "market://details?id=" + activity.packageName
		try {
			activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
		} catch (ignored: Exception) {
		}
	}

	override val isInEea: Boolean
		get() {
			val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
			// Both country codes are upper-cased before being compared against eeaCountries. A
			// match on either the SIM or the network country counts, and so does forceEea.
			val simCountry = (tm?.simCountryIso ?: "").toUpperCase()
			val networkCountry = (tm?.networkCountryIso ?: "").toUpperCase()
			if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log("Consent", "sim country: \"$simCountry\" network country \"$networkCountry\"")
			return forceEea || eeaCountries.contains(simCountry) || eeaCountries.contains(networkCountry)
		}

	override fun trackEvent(subject: String, message: String) {
		try {
			// Opens a share chooser with the subject and message as plain text, and any failure to
			// start it is ignored.
			val intent = Intent(Intent.ACTION_SEND)
			intent.type = "text/plain"
			intent.putExtra(Intent.EXTRA_TEXT, message)
			intent.putExtra(Intent.EXTRA_SUBJECT, subject)
			activity.startActivity(Intent.createChooser(intent, "Share"));
		} catch (ignored: Exception) {
		}

	}
}
