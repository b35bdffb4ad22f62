/*
 * The init block builds the whole dialog: a dimmed full-screen backdrop with one centred white
 * panel, a teal header holding the title and an exit button, and one button row per entry of
 * PhysicsGame.platform.games. The backdrop's own listener closes the dialog, while each game
 * button carries a GameLinkListener that opens that game's url. The panel is stored in
 * contentTable so that the dialog property can expose it for slide-in animation.
 */
package com.melrifen.physics

import app.timeline.ActionUtils
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.openUrl
import com.melrifen.physics.levels.ActorHost
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import ui.widgets.SkinButton
import ui.widgets.SkinHolder
import ui.widgets.SkinTable
import ui.widgets.fillParent

/**
 * Full-screen overlay listing PhysicsGame.platform.games; clicking a game opens its url, and
 * clicking anywhere else on the dialog runs hide().
 */
class MoreGamesDialog @JvmOverloads constructor(val duration: Float = 0.6f) : Table(SkinHolder.skin()), ActorHost {

    override fun getExtraActor(): Actor? = null

    private val contentTable: Table

    /** The panel of games inside the dimmed backdrop; the menu slides it in when it opens this. */
    val dialog: Table
        get() = contentTable

    init {
        padTop(16f)
        fillParent = true
        // Black at alpha 0.75 dims whatever is drawn behind the overlay.
        background(ActionUtils.tintedDrawable("solid", Color(0f, 0f, 0f, 0.75f)))
        align(Align.center)
        // The panel's cell stretches across the width but stops at 750 units, so on wide screens
        // it stays centred with backdrop on both sides.
        row().maxWidth(750f).expandX().fillX()
        // A Table only passes touches to its children by default; enabling it lets clicks on the
        // bare backdrop reach the listener below.
        touchable = Touchable.enabled

        // Clicking anywhere on the dialog closes it
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                this@MoreGamesDialog.hide()
            }
        })

        val content = SkinTable(SkinHolder.skin())
        add(content)
        content.padTop(0f)
        content.background(ActionUtils.tintedDrawable("small-fill-down", Color.WHITE))
        // Header row: it expands, fills the width and leaves a 16-unit gap above the first game.
        content.row().expand().fillX().padBottom(16f)

        val header = SkinTable(SkinHolder.skin())
        content.add(header)
        header.background(ActionUtils.tintedDrawable("small-fill-down", Color.TEAL))
        header.row()
        val title = Label("PLAY MORE GAMES", SkinHolder.skin(), "default")
        header.add(title).expandX()
        // The title is drawn at half its font scale and in white, so it stands out on the teal
        // header.
        ActionUtils.fontColor(ActionUtils.fontScale(title, 0.5f), Color.WHITE)
        val exitButton = SkinButton(SkinHolder.skin(), "button-transparent")
        // The negative left pad lets the exit button's cell overlap the expanded title cell by 60
        // units instead of pushing the title to the left.
        header.add(exitButton).right().padLeft(-60f)
        val exitImage = Image(SkinHolder.skin().getDrawable("exit"))
        exitButton.add(exitImage)
        exitImage.setColor(Color.WHITE)

        // Each game destructures, in order, into display name, drawable name, description and url;
        // the drawable name is looked up in the skin.
        for ((name, image, description, url) in PhysicsGame.platform.games) {
            content.row().expand().fillX()
            val gameButton = SkinButton(SkinHolder.skin(), "button-transparent")
            content.add(gameButton)
            gameButton.left()
            // The icon gets 20 units of padding on every side except the top, which is 0.
            gameButton.add(Image(SkinHolder.skin().getDrawable(image))).pad(20f).padTop(0f)
            val textTable = SkinTable(SkinHolder.skin())
            gameButton.add(textTable)
            // Left-aligning the defaults keeps the name and description flush with each other,
            // whatever their lengths.
            textTable.defaults().left()
            val nameLabel = Label(name, SkinHolder.skin(), "default")
            textTable.add(nameLabel)
            ActionUtils.fontColor(ActionUtils.fontScale(nameLabel, 0.5f), Color.DARK_GRAY)
            textTable.row()
            val descriptionLabel = Label(description, SkinHolder.skin(), "default")
            textTable.add(descriptionLabel)
            ActionUtils.fontColor(ActionUtils.fontScale(descriptionLabel, 0.4f), Color.GRAY)
            gameButton.addListener(GameLinkListener(image, name, description, url))
        }
        // A z-index beyond the child count moves the header to the end of content's children, so
        // it draws over the game rows while its cell position is unchanged.
        header.zIndex = 999
        // contentTable is a val without an initialiser, so it has to be assigned once here.
        contentTable = content
    }

    private class GameLinkListener(private val icon: String,
                                   private val title: String,
                                   private val description: String,
                                   private val url: String) : ClickListener() {
        /**
         * Opening the url is the whole action; nothing here hides the dialog.
         */
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            openUrl(url)
        }

    }

}
