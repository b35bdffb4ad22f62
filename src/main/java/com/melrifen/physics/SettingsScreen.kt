/*
 * Builds a settings menu as a scene2d stage: a header with a back button and a title, then a grid
 * of icon-and-caption items, each running its own action when clicked. The hardware back keys and
 * the on-screen back button both end in goBack, because the button sends a BACKSPACE key press to
 * the stage, and the stage's keyDown override handles that key. The sound button's checked state
 * is the inverse of the sound preference. Clicking the button writes the negated state, and onShow
 * restores the button from the preference each time the screen appears.
 */
package com.melrifen.physics

import app.timeline.ActionUtils
import ui.widgets.SkinButton
import ui.widgets.SkinHolder
import ui.widgets.SkinImageButton
import ui.widgets.SkinTable
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.openUrl
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Value
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.viewport.Viewport
import ui.widgets.fillParent

class SettingsScreen : BaseScreen() {

    /**
     * Captions are drawn in white at 75% opacity. This field and labelFontScale must stay declared
     * above defaultItems, because Kotlin initializes properties in order and createItem reads both
     * while defaultItems is being built.
     */
    private val lightForeground = ActionUtils.copyColor(Color.WHITE, alpha = 0.75f)
    private val labelFontScale = 0.33f

    /**
     * Declared before the init block, which attaches the root table to this stage.
     */
    private val stage = BackKeyStage(this, PhysicsGame.defaultViewport)

    /**
     * Stage that treats ESCAPE, BACK and BACKSPACE as a return to the previous screen and reports
     * them as handled. Every other key gets the normal stage handling.
     */
    private class BackKeyStage(private val screen: SettingsScreen, viewport: Viewport) : Stage(viewport) {
        override fun keyDown(keyCode: Int): Boolean {
            return when (keyCode) {
                Input.Keys.ESCAPE, Input.Keys.BACK, Input.Keys.BACKSPACE -> {
                    screen.goBack()
                    true
                }
                else -> super.keyDown(keyCode)
            }
        }
    }

    /**
     * Seven items, which the grid below splits into rows of three, three and one. Order matters:
     * the sound item must stay first, because soundButton is taken from index 0.
     */
    private val defaultItems = listOf(
            createItem("sound", "SOUND") { button ->
                PhysicsGame.preferences.isSound = !button.isChecked
            },
            createItem("info", "ABOUT") {
                pushScreen(PhysicsGame.app.aboutScreen())
            },
            createItem("thumb-up", "RATE US") {
                PhysicsGame.platform.rateInStore()
            },
            createItem("privacy", "PRIVACY POLICY") {
                openUrl("https://www.studio.example/p/privacy.html")
            },
            createItem("email", "SUPPORT") {
                with (PhysicsGame.platform) {
                    // The subject is the app name and version. The body leaves blank lines for the
                    // user's text, above a separator line and the device info.
                    val subject = "$appName $version"
                    val message = " \n\n\n------------------------------\n$deviceInfo"
                    ActionUtils.sendEmail("support@studio.example", subject, message)
                }
            },
            createItem("personal", "PERSONAL DATA") {
                val screen = PhysicsGame.app.consentScreen()
                screen.backEnabled = true
                pushScreen(screen)
            },
            createItem("share", "SHARE") {
                with (PhysicsGame.platform) {
                    trackEvent("Check out $appName", "http://play.google.com/store/apps/details?id=$packageName")
                }

            }
        )

    /**
     * The item table's first child is its button, because createItem adds the button before the
     * caption.
     */
    private val soundButton = defaultItems[0].children[0] as Button

    private inner class ActionButtonListener(private val button: Button,
                                             private val screen: SettingsScreen,
                                             private val icon: String,
                                             private val onClick: (Button) -> Unit,
                                             private val text: String) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            onClick(button)
        }
    }

    private inner class IconButtonListener(private val button: Button,
                                           private val screen: SettingsScreen,
                                           private val icon: String,
                                           private val onClick: (Button) -> Unit,
                                           private val text: String) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            onClick(button)
        }
    }

    /**
     * Builds one cell with the button on the first row and its caption on the second. It first
     * asks the skin for an image button style named after the icon. If that throws, it builds a
     * ring-style button and places the icon drawable inside it. In both cases the listener passes
     * the button to onClick, so the sound action can read the button's checked state.
     */
    private fun createItem(icon: String, text: String, onClick: (Button) -> Unit) : SkinTable {

        val item = SkinTable(SkinHolder.skin)

        try {
            val button = SkinImageButton(SkinHolder.skin, icon)
            item.add(button)
            button.addListener(ActionButtonListener(button, this, icon, onClick, text))
        } catch (e: Exception) {
            // No image button style for this icon: fall back to a ring button with the icon drawable
            val button = SkinButton(SkinHolder.skin, "ring")
            item.add(button)
            // An empty icon name leaves a bare ring button with no image.
            if (! icon.isEmpty()) button.add(Image(SkinHolder.skin.getDrawable(icon)))
            button.addListener(IconButtonListener(button, this, icon, onClick, text))
        }
        // Puts 12 units of space between the button and its caption.
        item.row().padTop(12f)

        val label = Label(text, SkinHolder.skin, "default")
        // The cell is only 1 unit wide, so the caption's length does not change the column width.
        // The centred text extends evenly past the cell on both sides.
        item.add(label).width(1f)
        with (label) {
            setAlignment(Align.center, Align.center)
        }
        // Scales the caption font to a third of its size and tints it with lightForeground.
        ActionUtils.fontColor(ActionUtils.fontScale(label, labelFontScale), lightForeground)

        return item
    }

    init {
        with (SkinTable(SkinHolder.skin)) {
            top()
            fillParent = true
            row().fillX()
            val header = SkinTable(SkinHolder.skin)
            add(header).padTop(-5f).padBottom(-7f)
            with(header) {
                val backButton = SkinButton(SkinHolder.skin, "button-transparent")
                // The negative right pad cancels the button's 128-unit width in the layout. This
                // centres the expanding title on the full header rather than on the space left
                // after the button.
                add(backButton).left().size(128f).padRight(-128f)
                with(backButton) {
                    add(Image(SkinHolder.skin.getDrawable("back")))
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent, x: Float, y: Float) {
                            // Sending a key press lets the button reuse BackKeyStage's handling
                            // instead of calling goBack directly.
                            header.stage.keyDown(Input.Keys.BACKSPACE)
                        }
                    })
                }
                add(Label("SETTINGS", SkinHolder.skin, "default")).expand()
                // The header background is the panel-shadow-up drawable tinted black at 10%
                // opacity.
                setBackground(skin.newDrawable("panel-shadow-up", ActionUtils.copyColor(Color.BLACK, alpha = 0.1f)))
            }
            // The content row grows to fill the remaining height. It is capped at 720 units wide,
            // with 48 units of padding on every side.
            row().expand().fillX().top().maxWidth(720f).pad(48f)
            val grid = SkinTable(SkinHolder.skin)
            add(grid)
            with (grid) {
                row()
                defaultItems.chunked(3).forEach {
                    // Each chunk of up to three items gets its own full-width table, with a
                    // preferred row height of 320.
                    row -> row().expandX().fillX().prefHeight(Value.Fixed(320f))
                    val rowTable = SkinTable(SkinHolder.skin)
                    add(rowTable)
                    with (rowTable) {
                        // expandX on every cell spreads the items evenly across the row.
                        defaults().expandX()
                        row.forEach { this.add(it) }
                    }
                }
            }
            ActionUtils.addRoot(this@SettingsScreen.stage, this)
        }

    }

    override fun onShow() {
        // A checked button means muted, so the button takes the negation of the sound preference.
        soundButton.isChecked = ! PhysicsGame.preferences.isSound
    }

    override fun onRender(delta: Float) {
        stage.act()
        stage.draw()
    }

    override fun onResize(width: Int, height: Int) {
        // Makes this stage the input processor each time onResize runs.
        Gdx.input.inputProcessor = stage
    }
}
