package com.melrifen.physics.launcher

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Application
import com.badlogic.gdx.Net
import com.badlogic.gdx.utils.JsonReader

/**
 * This is open so platform subclasses can override it. The defaults do nothing or report a free,
 * ad-showing build.
 */
open class Platform : Net.HttpResponseListener {
    open val packageName = "com.melrifen.physics"
    open val appName = "Magic Hat"
    open val version = "1.0"

    open val isPremium = false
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

    /**
     * The apps listed in the more-games dialog.
     */
    val games: List<AppData>
        get() = apps

    /**
     * False by default; the desktop start, the development build, sets it true.
     */
    open var isDebug = false

    fun debug(): Boolean = isDebug

    /**
     * Double tapping an empty spot rebuilds the world for the level editor of debug builds.
     */
    open fun isDoubleTapEnabled(): Boolean = isDebug

    /**
     * When set, a platform's own country check counts the user as in the EEA.
     */
    var forceEea = false

    private val trackingEnabled = true
    /**
     * Country codes treated as EEA countries.
     */
    val eeaCountries = hashSetOf(
            "BE", "GR", "LT", "PT", "BG", "ES",
            "LU", "RO", "CZ", "FR", "HU", "SI",
            "DK", "HR", "MT", "SK", "DE", "IT",
            "NL", "FI", "EE", "CY", "AT", "SE",
            "IE", "LV", "PL", "GB", "CH", "NO",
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
    override fun handleHttpResponse(httpResponse: Net.HttpResponse) {
        val result = httpResponse.resultAsString
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            StringBuilder("HttpRequest response: ").append(result)
        }
        try {
            // once flagged keep it, otherwise use the server's answer
            if (!inEea) {
                val value = JsonReader().parse(result).get("is_request_in_eea_or_unknown")
                        ?: throw IllegalArgumentException("Named value not found: " + "is_request_in_eea_or_unknown")
                inEea = value.asBoolean()
            } else {
                inEea = true
            }
        } catch (e: Exception) {
            if (Gdx.app.logLevel >= Application.LOG_INFO) {
                StringBuilder("HttpRequest: ").append(e.message)
            }
        }
    }

    open fun setTrackingEnabled(enable: Boolean) {}

    /**
     * A failed request keeps the locale guess.
     */
    override fun failed(e: Throwable) {
        if (Gdx.app.logLevel >= Application.LOG_INFO) {
            StringBuilder("HttpRequest failed ").append(e.message)
        }
    }

    override fun cancelled() {}

    /**
     * Marks the app as rated; platforms open its store page.
     */
    open fun rateInStore() {
        PhysicsGame.preferences.rated = true
    }

    fun rate() = rateInStore()

    fun rateApp() = rateInStore()

    open val deviceInfo: String get() {
        return "${Gdx.app.type} ${Gdx.app.version}"
    }

    open val isInEea: Boolean get() {
        return inEea
    }
}

/**
 * Opens the address in the browser or the app that handles it.
 */
fun openUrl(url: String) {
    url.openUri()
}
