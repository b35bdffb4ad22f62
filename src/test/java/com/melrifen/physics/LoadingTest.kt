/*
 * Drives start-up from a fresh or a kept install, through asset loading, to the first screen, and
 * checks what the game tells Platform about tracking. Each run builds a GameHarness whose setup
 * block sets a locale and an optional stored consent answer. It then answers the single HTTP
 * request the game makes with a supplied callback and waits for a screen to appear. The table test
 * pairs the country, the stored answer and the ad service's reply with either the Platform call
 * expected or the consent screen.
 */
package com.melrifen.physics

import com.badlogic.gdx.Input
import com.badlogic.gdx.Net
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.levels.AppSkin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ui.widgets.SkinHolder
import java.util.Locale

class LoadingTest {
    /**
     * The default locale is saved when the test is built so close can restore it, because start
     * changes the JVM-wide default for every case.
     */
    private val locale = Locale.getDefault()
    private var game: GameHarness? = null

    @After
    fun close() {
        game?.close()
        Locale.setDefault(locale)
    }

    /** Starts the game in [country] with the consent answer [stored]; frames run until loading has ended. */
    private fun start(platform: RecordingPlatform, country: String = "US", stored: String = "", fresh: Boolean = true, answer: (Net.HttpResponseListener) -> Unit = {}): GameHarness {
        // start can run more than once in a test, so the previous harness is closed before the
        // next one is made.
        game?.close()
        val game = GameHarness(Launcher(platform), fresh) {
            Locale.setDefault(Locale("en", country))
            // An empty stored answer writes nothing, so the consent key stays unset.
            if (stored.isNotEmpty()) storedSettings.putString("consent", stored).flush()
        }
        this.game = game
        // single() throws unless the game has made exactly one request by now; the answer callback
        // replies to it, and the default callback sends no reply.
        game.onGame { answer(game.requests.single()) }
        // Loading gets up to 3000 frames to end with a screen set; if it never does, the assertion
        // fails.
        assertTrue(game.framesUntil(3000) { currentScreen != null })
        return game
    }

    @Test
    fun loadsEveryAssetThenShowsTheMenuAndCountsTheStart() {
        val platform = RecordingPlatform()
        var game = start(platform)
        game.onGame {
            // A progress of 1 means every queued asset has loaded.
            assertEquals(1f, PhysicsGame.assets.progress, 0f)
            assertTrue(SkinHolder.skin is AppSkin)
            assertTrue(currentScreen is MenuScreen)
            assertEquals(1, storedSettings.getInteger("launch"))
        }
        // outside the EEA tracking is on without asking; more games shows only from the third start
        assertEquals(listOf("tracking true"), platform.calls)
        val moreGames = game.image("more-games")
        assertFalse(game.onGame { moreGames.isVisible })
        // With fresh = false the stored settings are kept, so this second start reads a launch
        // count of 2.
        game = start(platform, fresh = false)
        assertEquals(2, game.onGame { storedSettings.getInteger("launch") })
    }

    @Test
    fun consentOnStartFollowsTheStoredAnswerElseTheEeaGuess() {
        // failed reports an unreachable service, while inEea replies with the EEA flag set to
        // true.
        val failed: (Net.HttpResponseListener) -> Unit = { it.failed(Exception("offline")) }
        val inEea: (Net.HttpResponseListener) -> Unit = { it.handleHttpResponse(response("""{"is_request_in_eea_or_unknown":true}""")) }
        // country, stored answer, the ad service's answer -> what Platform is told, or null where the consent screen opens
        for ((country, stored, answer, told) in listOf(
                Case("DE", "personalized", failed, "tracking true"),
                Case("DE", "non personalized", failed, "tracking false"),
                Case("DE", "", failed, null),
                Case("US", "", inEea, null),
                Case("US", "", failed, "tracking true"))) {
            val platform = RecordingPlatform()
            val game = start(platform, country, stored, answer = answer)
            // The case label names the failing row in each assertion message.
            val case = "$country '$stored'"
            if (told == null) {
                // the consent screen can't be left without an answer
                game.key(Input.Keys.BACK)
                assertTrue(case, game.onGame { (currentScreen as? ConsentScreen)?.backEnabled == false })
                // Nothing reaches Platform while the question is still open.
                assertEquals(case, listOf<String>(), platform.calls)
            } else {
                assertTrue(case, game.onGame { currentScreen is MenuScreen })
                assertEquals(case, listOf(told), platform.calls)
            }
        }
    }

    private data class Case(val country: String, val stored: String, val answer: (Net.HttpResponseListener) -> Unit, val told: String?)

    /**
     * A minimal response with status 200, the given body and no headers.
     */
    private fun response(body: String) = object : Net.HttpResponse {
        override fun getResult() = body.toByteArray()
        override fun getResultAsString() = body
        override fun getResultAsStream() = body.byteInputStream()
        override fun getStatus() = com.badlogic.gdx.net.HttpStatus(200)
        override fun getHeader(name: String): String? = null
        override fun getHeaders() = mapOf<String, List<String>>()
    }
}
