/*
 * Starts the libGDX game on Android with an RGBA surface of 8 bits per channel, handing it the
 * platform helper, an analytics tracker and the Google sign-in services. Sign-in results go back
 * into the game services from two places: the result of the explicit sign-in activity, and a
 * silent sign-in tried on every resume.
 */
package com.melrifen.physics

import android.content.Intent
import android.os.Bundle
import com.melrifen.physics.launcher.Launcher
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException

class AndroidLauncher : AndroidApplication() {
    /**
     * Both fields are set in onCreate, which Android runs before onActivityResult and onResume
     * read them.
     */
    private lateinit var gameServices: GameServices
    private lateinit var platformSpecific: MobilePlatform

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config = AndroidApplicationConfiguration()
        config.r = 8
        config.g = 8
        config.b = 8
        config.a = 8

        gameServices = GameServices(this)

        platformSpecific = MobilePlatform(this)
        initialize(Launcher(platformSpecific, FirebaseAnalyticsTracker(this), gameServices), config)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request code of the Google sign-in intent
        if (requestCode == gameServices.signInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in fails, and that case is reported as
                // signed out.
                val account = task.getResult(ApiException::class.java)
                gameServices.onSignedIn(account)
            } catch (e: ApiException) {
                gameServices.onSignedOut()
            }
            return
        }
    }

    override fun onResume() {
        super.onResume()
        if (gameServices.playServicesAvailable) {
            // The game services object is the completion listener, tied to the activity's
            // lifecycle.
            gameServices.signInClient.silentSignIn().addOnCompleteListener(gameServices.activity, gameServices)
        }
    }
}
