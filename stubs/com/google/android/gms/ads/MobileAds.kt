// Stand-in for AdMob (MobileAds, InterstitialAd, AdRequest and its Builder, AdListener), which no
// registry here serves. Nothing is fetched: what the code initializes, loads and shows is kept in
// memory for a run or a test to read, and a load reports to the listener at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle

object MobileAds {
    /** App ids the ads SDK was initialized with, in order. */
    @JvmField
    val initializedWith = mutableListOf<String>()

    @JvmStatic
    fun initialize(context: Context, appId: String) {
        // The real SDK starts its ad services here, whereas this stub only records the id.
        initializedWith.add(appId)
    }
}

/**
 * Receives what happens to an ad; every callback does nothing unless overridden.
 */
open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

class AdRequest private constructor(
        val testDevices: List<String>,
        val childDirected: Boolean?,
        private val networkExtras: Map<Class<*>, Bundle>
) {
    /** The extras added for an ad network's adapter, or null. */
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val testDevices = mutableListOf<String>()
        private var childDirected: Boolean? = null
        private val networkExtras = mutableMapOf<Class<*>, Bundle>()

        fun addTestDevice(deviceId: String): Builder {
            testDevices.add(deviceId)
            return this
        }

        fun tagForChildDirectedTreatment(childDirected: Boolean): Builder {
            this.childDirected = childDirected
            return this
        }

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle): Builder {
            networkExtras[adapterClass] = extras
            return this
        }

        fun build() = AdRequest(testDevices.toList(), childDirected, networkExtras.toMap())
    }
}

class InterstitialAd(val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    /** Requests this ad was asked to load with, in order. */
    val loadRequests = mutableListOf<AdRequest>()

    /** How many times it was shown. */
    var shows = 0
        private set

    var isLoaded = false
        private set

    /**
     * Loads at once: reports loaded, or the failure code when a test has set [loadErrorCode].
     */
    fun loadAd(request: AdRequest) {
        loadRequests.add(request)
        val error = loadErrorCode
        isLoaded = error == null
        if (error == null) adListener?.onAdLoaded() else adListener?.onAdFailedToLoad(error)
    }

    /** Shows a loaded ad, which opens it; an ad that is not loaded is not shown. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        // The real ad later reports onAdClosed when the user dismisses it, but this stub only
        // reports onAdOpened and never closes.
        shows++
        adListener?.onAdOpened()
    }

    companion object {
        /** When set, every load fails with this error code. */
        @JvmStatic
        var loadErrorCode: Int? = null
    }
}
