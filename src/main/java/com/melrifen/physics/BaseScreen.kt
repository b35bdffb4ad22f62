/*
 * Base for the game's screens, with empty open hooks for subclasses to override and a back stack
 * kept as a chain of previous-screen links. pushScreen records the current screen on the next one
 * before switching, so goBack on that screen can return here.
 */
package com.melrifen.physics

import com.melrifen.physics.launcher.PhysicsGame
import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter

open class BaseScreen : ScreenAdapter() {

	private var previousScreen: BaseScreen? = null

	open fun onRender(delta: Float) {

	}

	open fun onResize(width: Int, height: Int) {

	}

	open fun onShow() {

	}

	open fun onPause() {

	}

	open fun onResume() {

	}

	fun pushScreen(nextScreen: BaseScreen): BaseScreen {
		nextScreen.previousScreen = this
		PhysicsGame.game.setScreen(nextScreen)
		return nextScreen
	}

	fun goBack(): BaseScreen {
		if (Gdx.app.logLevel >= Application.LOG_INFO) Gdx.app.log("BaseScreen", "back $previousScreen")
		// A screen never reached through pushScreen has no previous screen, so going back from it
		// quits the app instead of switching.
		if (previousScreen != null)
			PhysicsGame.game.setScreen(previousScreen!!)
		else
			Gdx.app.exit()
		return PhysicsGame.game.screen
	}
}
