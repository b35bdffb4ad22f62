/*
 * Shows a full-screen dialog asking whether ads may be personalised, built once in the init block
 * from nested scene2d tables. Each answer button stores a string in the game's preferences, passes
 * the matching flag to the platform's tracking switch, and then returns to the previous screen.
 * onShow checks whichever button matches the stored answer. The stage becomes the input processor
 * in onResize, and its back keys leave the screen only while backEnabled is true.
 */
package com.melrifen.physics

import app.timeline.plusAssign
import app.timeline.withAlpha
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.openUrl
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Value
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align

class ConsentScreen : BaseScreen() {

	private val stage = object : Stage(PhysicsGame.defaultViewport) {
		// Escape, Android Back or Delete go back when allowed, and the key is still passed to the
		// stage afterwards so its actors see it too.
		override fun keyDown(keycode: Int): Boolean {
			if ((keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) && backEnabled)
				goBack()
			return super.keyDown(keycode)
		}
	}
	private val backgroundColor = Color.BLACK.withAlpha(a = 0.6F)
	private val textColor = Color.WHITE.withAlpha(a = 0.75F)
	private val labelScale = 0.4F
	private val smallLabelScale = 0.33F
	/**
	 * When false, the back keys do nothing and the user can leave only by picking one of the two
	 * answers.
	 */
	var backEnabled = true
	/**
	 * lateinit because the buttons are created inside the init block's table builder, which runs
	 * during construction, before onShow can read them.
	 */
	private lateinit var buttonPersonalized : Button
	private lateinit var buttonNonPersonalized : Button

	override fun onShow() {
		// The stored consent is compared against both constants, so a value matching neither, such
		// as no answer saved yet, leaves both buttons unchecked.
		buttonPersonalized.isChecked = PhysicsGame.preferences.readConsent() == personalizedValue
		buttonNonPersonalized.isChecked = PhysicsGame.preferences.readConsent() == nonPersonalizedValue
	}

	override fun onRender(delta: Float) {
		stage.act()
		stage.draw()
	}

	override fun onResize(width: Int, height: Int) {
		Gdx.input.inputProcessor = stage
	}

	/**
	 * Declared before the init block because Kotlin runs property initialisers and init blocks in
	 * order, so rootTable already exists when init adds the content table to it.
	 */
	private val rootTable = table(defaultSkin) {
		setBackground("background")
		setFillParent(true)
		row().fillX().pad(16f)
	}

	init {
		val contentTable = rootTable.table(defaultSkin) content@ {
			// The content is given a fixed preferred width of 720 viewport units, and each default
			// cell gets 20 units of padding on both sides.
			it.prefWidth(Value.Fixed(720f))
			pad(8f)
			defaults().padLeft(20f).padRight(20f)
			setBackground("small-fill-down")

			// Header row showing the app icon and the platform's app name, scaled to three
			// quarters.
			val infoTable = table(defaultSkin) {
				pad(16f)
				imageView("app-magichat")
				label(PhysicsGame.platform.appName, defaultSkin, "consent") {
					it.pad(20f)
					setScale(0.75f, 0.75f)
				}
			}
			row().expandX().fillX()
			label("We care about your privacy and data security. We keep our game free by showing ads.", defaultSkin, "consent") {
				setWrap(true)
				setAlignment(Align.center, Align.center)
				setScale(0.33f, 0.33f)
			}
			row().expandX().fillX()
			// Scaled to 0.5 against the 0.33 of the surrounding text, so the question stands out
			// as the largest line.
			label("Can we continue to use your data to tailor ads for you?", defaultSkin, "consent") {
				setWrap(true)
				setAlignment(Align.center, Align.center)
				setScale(0.5f, 0.5f)
				it.pad(16f)
			}
			row().expandX().fillX()
			label("You can change your choice in the app settings. Our partners will collect data and use a unique identifier on your device to show you ads.", defaultSkin, "consent") {
				setWrap(true)
				setAlignment(Align.center, Align.center)
				setScale(0.33f, 0.33f)
			}
			row().expandX().fillX()
			// The link text is scaled to match the body text, and clicking it opens the privacy
			// page through openUrl.
			link("Learn how ${PhysicsGame.platform.appName} and our partners collect and use data", defaultSkin, "consent-link") {
				align = Align.center
				label.setWrap(true)
				label.setScale(0.33f, 0.33f)
				addListener(object : ClickListener() {
					override fun clicked(event: InputEvent, x: Float, y: Float) {
						openUrl("https://www.developer.example/p/privacy.html")
					}
				})
			}
			// The extra 32 units of top padding separate the two answer buttons from the text
			// above them.
			row().grow().fillX().width(120f).pad(8f).padTop(32f)
			buttonPersonalized = button("Yes, continue to see relevant ads", defaultSkin, "consent-yes") {
				padRight(64f)
				checkboxImageCell.pad(8f)
				addListener(object : ClickListener() {
					override fun clicked(event: InputEvent, x: Float, y: Float) {
						// The answer is saved before the platform is told and before leaving, so
						// the next onShow already reflects this choice.
						PhysicsGame.preferences.setConsent(personalizedValue)
						PhysicsGame.platform.setTrackingEnabled(true)
						goBack()
					}
				})
			}
			row().grow().fillX().width(120f).pad(8f)
			buttonNonPersonalized = button("No, see ads that are less relevant", defaultSkin, "consent-no") {
				padRight(64f)
				checkboxImageCell.pad(8f)
				addListener(object : ClickListener() {
					override fun clicked(event: InputEvent, x: Float, y: Float) {
						PhysicsGame.preferences.setConsent(nonPersonalizedValue)
						PhysicsGame.platform.setTrackingEnabled(false)
						goBack()
					}
				})
			}
		}
		// The root table is added to the stage only after all of its content has been built.
		stage += rootTable
	}

	/**
	 * These are the stored values that onShow compares against. Changing them makes earlier
	 * choices match neither button.
	 */
	companion object {
		private var personalizedValue = "personalized"
		private var nonPersonalizedValue = "non personalized"

		/** The stored answer of a user who agreed to personalised ads. */
		val agreeValue: String
			get() = personalizedValue

		/** The stored answer of a user who declined personalised ads. */
		val disagreeValue: String
			get() = nonPersonalizedValue
	}
}
