package com.melrifen.physics.launcher

import app.timeline.ActionUtils
import com.melrifen.physics.GameSettings

/**
 * This is open so platform subclasses can override it. The defaults do nothing or report a free,
 * ad-showing build.
 */
open class Platform : com.badlogic.gdx.m {
    open val packageName = "com.melrifen.physics"
    open val appName = "Magic Hat"
    open val version = "1.0"

    open fun isPremium() = false
    open fun canShowAds() = true

    open fun trackEvent(subject: String, message: String) {}

    val apps = listOf(AppData("TetroCrate",
        "app-tetrocrate",
        "Unique 3D Block Puzzle",
        "market://details?id=com.beyondinfinity.tetrocrate"),
        AppData("TetroCrate for Android Wear",
            "app-tetrocratewear",
            "Play on your smart-watch",
            "market://details?id=com.beyondinfinity.tetrocratewear"),
        AppData("Dot Fight",
            "app-dotfight",
            "Connect-the-dots game",
            "market://details?id=com.melrifen.dotfight"),
        AppData("Tricky Twister",
            "app-trickytwister",
            "Color tile puzzle",
            "market://details?id=com.melrifen.twister"))

    private val trackingEnabled = true
    /**
     * Country codes treated as EEA countries.
     */
    val eeaCountries = hashSetOf(
            "BE", "EL", "LT", "PT", "BG", "ES",
            "LU", "RO", "CZ", "FR", "HU", "SI",
            "DK", "HR", "MT", "SK", "DE", "IT",
            "NL", "FI", "EE", "CY", "AT", "SE",
            "IE", "LV", "PL", "UK", "CH", "NO",
            "IS", "LI"
    )

    /**
     * Is true for all unknown countries or in the EEA.
     */
    @Volatile
    var inEea = true

    /**
     * A true value, from the locale or an earlier response, always stays true, and only false is
     * replaced by the server's value. A missing key or parse error throws, is caught below, and
     * leaves inEea unchanged.
     */
    override fun a(httpResponse: com.badlogic.gdx.l) {
        val result = httpResponse.a()
        if (ActionUtils.app.c() >= 2) {
            StringBuilder("HttpRequest response: ").append(result)
        }
        try {
            // once flagged keep it, otherwise use the server's answer
            if (!inEea) {
                val value = com.badlogic.gdx.utils.t().a(result).a("is_request_in_eea_or_unknown")
                        ?: throw IllegalArgumentException("Named value not found: " + "is_request_in_eea_or_unknown")
                inEea = value.e()
            } else {
                inEea = true
            }
        } catch (e: Exception) {
            if (ActionUtils.app.c() >= 2) {
                StringBuilder("HttpRequest: ").append(e.message)
            }
        }
    }

    open fun setTrackingEnabled(enable: Boolean) {}

    /**
     * A failed request keeps the locale guess.
     */
    override fun a(e: Throwable) {
        if (ActionUtils.app.c() >= 2) {
            StringBuilder("HttpRequest failed ").append(e.message)
        }
    }

    open fun grantConsent() {
        PhysicsGame.preferences.ratePref.setValue(GameSettings.properties[4], true)
    }

    open fun getDeviceInfo(): String {
        return "${ActionUtils.app.d()} ${ActionUtils.app.e()}"
    }

    open fun isInEea(): Boolean {
        return inEea
    }
}
