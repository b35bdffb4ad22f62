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

/**
 * Full-screen overlay listing PhysicsGame.platform.games; clicking a game opens its url, and
 * clicking anywhere else on the dialog runs b().
 */
class MoreGamesDialog @JvmOverloads constructor(val duration: Float = 0.6f) : Table(c.c.m.a()), c.c.h, ActorHost {

    override fun getExtraActor(): Actor? = null

    private val contentTable: Table

    init {
        h(16f)
        fillParent = true
        // Black at 0.75 alpha dims the screen behind the dialog without hiding it.
        a(ActionUtils.tintedDrawable("solid", Color(0f, 0f, 0f, 0.75f)))
        align = Align.center
        u().d(750f).j().b()
        // Table defaults to childrenOnly, so without this the backdrop would not receive the
        // clicks the listener below relies on.
        touchable = Touchable.enabled

        // Clicking anywhere on the dialog closes it
        a(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                this@MoreGamesDialog.b()
            }
        })

        val content = c.c.j(c.c.m.a())
        a(content)
        content.h(0f)
        content.a(ActionUtils.tintedDrawable("small-fill-down", Color.WHITE))
        content.u().i().b().h(16f)

        val header = c.c.j(c.c.m.a())
        content.a(header)
        header.a(ActionUtils.tintedDrawable("small-fill-down", Color.TEAL))
        header.u()
        val title = Label("PLAY MORE GAMES", c.c.m.a(), "default")
        (header.a(title) as Cell<*>).j()
        ActionUtils.fontColor(ActionUtils.fontScale(title, 0.5f), Color.WHITE)
        val exitButton = c.c.a_2(c.c.m.a(), "button-transparent")
        (header.a(exitButton) as Cell<*>).h().g(-60f)
        val exitImage = Image(c.c.m.a().c("exit"))
        exitButton.a(exitImage)
        exitImage.a(Color.WHITE)

        // Each entry is destructured by position into name, image, description and url, and gets
        // one button. An empty list leaves only the header.
        for ((name, image, description, url) in PhysicsGame.platform.games) {
            content.u().i().b()
            val gameButton = c.c.a_2(c.c.m.a(), "button-transparent")
            content.a(gameButton)
            gameButton.w()
            (gameButton.a(Image(c.c.m.a().c(image))) as Cell<*>).e(20f).f(0f)
            val textTable = c.c.j(c.c.m.a())
            gameButton.a(textTable)
            textTable.cellDefaults.f()
            val nameLabel = Label(name, c.c.m.a(), "default")
            textTable.a(nameLabel)
            ActionUtils.fontColor(ActionUtils.fontScale(nameLabel, 0.5f), Color.DARK_GRAY)
            textTable.u()
            val descriptionLabel = Label(description, c.c.m.a(), "default")
            textTable.a(descriptionLabel)
            ActionUtils.fontColor(ActionUtils.fontScale(descriptionLabel, 0.4f), Color.GRAY)
            gameButton.a(GameLinkListener(image, name, description, url))
        }
        header.d(999)
        contentTable = content
    }

    /**
     * Only url is used when clicked; the other fields are stored but not read here.
     */
    private class GameLinkListener(private val icon: String,
                                   private val title: String,
                                   private val description: String,
                                   private val url: String) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            openUrl(url)
        }

    }

}
