/*
 * Builds an about screen as a scene2d table tree once, in the initializer, and afterwards only
 * acts and draws its stage each frame. The content column holds a title block with the platform
 * version, a credit line with a link button, a list of libraries, a row of game tiles and a row of
 * social icons. Each clickable row or tile gets its own click listener that opens an address. An
 * Overlay backdrop wraps that column, and a second full-screen table holds a back button in the
 * top-left corner. The Back, Delete and Escape keys reach goBack through BackKeyStage, and so does
 * the back button, by sending a Delete key.
 */
package com.melrifen.physics

import app.timeline.scaleLabel
import app.timeline.tintLabel
import app.timeline.withActor
import app.timeline.withAlpha
import com.melrifen.physics.launcher.PhysicsGame
import ui.widgets.LinkButton
import ui.widgets.MenuTable
import ui.widgets.Overlay
import ui.widgets.SkinHolder
import ui.widgets.StyledTable
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import ui.widgets.fillParent

class AboutScreen : BaseScreen() {

    /**
     * Passing this screen as owner lets the stage call goBack on Back, Delete or Escape; the stage
     * uses the viewport held by PhysicsGame.
     */
    private val stage = BackKeyStage(this, PhysicsGame.defaultViewport)

    /**
     * Font scale factors: labelScale is for most labels, textScale is for the link button text and
     * smallScale is for the wrapped game names under the tiles.
     */
    private val labelScale = 0.4f
    private val textScale = 0.4f
    private val smallScale = 0.33f
    /**
     * Semi-transparent black is used for section headings and the version line, and
     * semi-transparent white for descriptions and game names.
     */
    private val shadowColor = Color.BLACK.withAlpha(alpha = 0.6f)
    private val accentColor = Color.WHITE.withAlpha(alpha = 0.75f)

    override fun onShow() {

    }

    override fun onRender(delta: Float) {
        // Acting before drawing lets actions update the actors before they are rendered in the
        // same frame.
        stage.act()
        stage.draw()
    }

    override fun onResize(width: Int, height: Int) {
        // Input is routed to this stage here, so it takes effect once a resize reaches the screen;
        // onShow does nothing.
        Gdx.input.setInputProcessor(stage)
    }

    /**
     * Assigned in the init block below. Kotlin runs that block after the fields above, in text
     * order, so the stage, scales and colors already exist while the table is built.
     */
    private val contentTable: MenuTable

    init {
        contentTable = MenuTable(SkinHolder.skin()).apply {
            // Every cell of the column is capped at 790 units wide, and top() anchors the column
            // to the top of its parent.
            defaults().maxWidth(790f)
            top()
            row().padTop(64f)

            add(MenuTable(SkinHolder.skin()).apply {
                val magic = Image(SkinHolder.skin().getDrawable("title-magic"))
                // Each title image gets a cell at 70% of its drawable size, so a 400 by 100
                // drawable gets a 280 by 70 cell. Scaling.fit keeps the image's aspect ratio
                // inside that cell.
                add(magic).size(magic.width * 0.7f, magic.height * 0.7f)
                magic.setScaling(Scaling.fit)
                row()
                val hat = Image(SkinHolder.skin().getDrawable("title-hat"))
                add(hat).size(hat.width * 0.7f, hat.height * 0.7f)
                hat.setScaling(Scaling.fit)
                row()
                // The version text is read from the platform object, so each build shows the value
                // its platform reports.
                val version = Label("version ${PhysicsGame.platform.version}", SkinHolder.skin(), "default")
                add(version).pad(16f)
                version.scaleLabel(labelScale).tintLabel(shadowColor)
            })
            row()
            add(MenuTable(SkinHolder.skin()).apply {
                add(Label("©2018 Example Studio", SkinHolder.skin(), "default")
                        .apply {
                            scaleLabel(labelScale)
                        })
                row()
                add(LinkButton("https://studio.example", SkinHolder.skin(), "url")
                        .apply {
                            addListener(GamesPageLink())
                            label.setFontScale(textScale, textScale)
                        })
            })

            // The arguments are pad(top, left, bottom, right): 48 above each section heading and
            // 16 below it.
            row().pad(48f, 0f, 16f, 0f)
            add(Label("POWERED BY", SkinHolder.skin(), "default")
                    .tintLabel(shadowColor)
                    .scaleLabel(labelScale))
            // fillX and expandX let the library list take the whole column width.
            row().fillX().expandX()
            val projects = MenuTable(SkinHolder.skin())
            add(projects.apply {
                pad(0f, 48f, 0f, 48f)
                // Each Triple is destructured as name, address and description; the last entry has
                // an empty description, which gives an empty second label.
                for ((name, url, description) in listOf(
                        Triple("libGDX", "https://libgdx.badlogicgames.com", "gamedev framework"),
                        Triple("Kotlin and libKTX", "https://libktx.github.io/", "extensions for libGDX"),
                        Triple("Box2D", "http://box2d.org/", "physics engine"),
                        Triple("Kryo", "https://github.com/EsotericSoftware/kryo", "object serialization"),
                        Triple("AdMob & Firebase", "https://www.google.com/admob/", "")
                )) {
                    row()
                    add(StyledTable(SkinHolder.skin(), "button-small-transparent")
                            .apply {
                                defaults().padTop(6f).padBottom(6f)
                                // The trailing space keeps the name apart from the description in
                                // the next cell.
                                add(Label("$name ", SkinHolder.skin(), "default")
                                        .scaleLabel(labelScale))
                                add(Label(description, SkinHolder.skin(), "default")
                                        .scaleLabel(labelScale)
                                        .tintLabel(accentColor))
                                // The listener takes the description before the url, unlike the
                                // Triple, so the arguments are passed in that order; the whole row
                                // table is clickable.
                                addListener(ProjectLinkListener(name, description, url, projects, this@AboutScreen))
                            })
                }
            })

            row().pad(48f, 0f, 16f, 0f)
            add(Label("PLAY OUR GAMES", SkinHolder.skin(), "default")
                    .tintLabel(shadowColor)
                    .scaleLabel(labelScale))
            row().fillX()
            val games = MenuTable(SkinHolder.skin())
            add(games.apply {
                // Tiles are top-aligned, so names that wrap to different line counts leave the
                // icons level.
                defaults().top()
                // No row() is called on games, so all four tiles sit side by side in one row.
                for ((apk, appLink, desc) in listOf(
                        Triple("tetrocrate", "https://play.google.com/store/apps/details?id=com.example.tetrocrate", "TetroCrate"),
                        Triple("trickytwister", "https://play.google.com/store/apps/details?id=com.example.twister", "Tricky Twister"),
                        Triple("dotfight", "https://play.google.com/store/apps/details?id=com.example.dotfight", "Dot Fight"),
                        Triple("tetrocratewear", "https://play.google.com/store/apps/details?id=com.example.tetrocratewear", "TetroCrate for WearOS")
                )) {
                    val game = StyledTable(SkinHolder.skin(), "button-transparent")
                    // The fixed 150 width also bounds the wrapped name label under the icon.
                    add(game).width(150f)
                    game.apply {
                        top().padLeft(0f).padRight(0f)
                        row()
                        // Drawable names are built from the key, so dotfight becomes app-dotfight,
                        // and each key needs a matching drawable in the skin.
                        add(Image(SkinHolder.skin().getDrawable("app-$apk")))
                        addListener(GameLinkListener(apk, appLink, desc, games, this@AboutScreen))
                        row().fillX().expandX().padTop(16f)
                        add(Label(desc, SkinHolder.skin(), "default")
                                .apply {
                                    // With wrap on, the label breaks lines at the cell width that
                                    // the fillX row gives it.
                                    setWrap(true)
                                    setAlignment(Align.center, Align.center)
                                    scaleLabel(smallScale)
                                    tintLabel(accentColor)
                                }
                        )
                    }
                }
            })

            row().pad(48f, 0f, 16f, 0f)
            add(Label("FOLLOW US", SkinHolder.skin(), "default")
                    .tintLabel(shadowColor)
                    .scaleLabel(labelScale))
            row()
            add(MenuTable(SkinHolder.skin()).apply {
                // Four icon buttons sit in one row, with 4 units of padding on each side.
                defaults().pad(4f)
                add(StyledTable(SkinHolder.skin(), "button-transparent")
                        .apply {
                            add(Image(SkinHolder.skin().getDrawable("twitter")))
                            addListener(TwitterLink())
                        })
                add(StyledTable(SkinHolder.skin(), "button-transparent")
                        .apply {
                            add(Image(SkinHolder.skin().getDrawable("youtube")))
                            addListener(YoutubeLink())
                        })
                add(StyledTable(SkinHolder.skin(), "button-transparent")
                        .apply {
                            add(Image(SkinHolder.skin().getDrawable("instagram")))
                            addListener(InstagramLink())
                        })
                add(StyledTable(SkinHolder.skin(), "button-transparent")
                        .apply {
                            add(Image(SkinHolder.skin().getDrawable("facebook")))
                            addListener(FacebookLink())
                        })
            })
        }

        // The Overlay fills its parent and holds the content column.
        val backdrop = Overlay(SkinHolder.skin(), "default").apply {
            fillParent = true
            setActor(contentTable)
        }
        val root = stage.withActor(backdrop)
        // A second full-screen table, added after the backdrop, carries only the back button in
        // the top-left corner.
        val overlay = MenuTable(SkinHolder.skin())
        overlay.fillParent = true
        overlay.top().left()
        val back = StyledTable(SkinHolder.skin(), "button-transparent")
        // The negative right pad equals the 128 width, which cancels the cell's horizontal size in
        // the table layout.
        overlay.add(back).left().size(128f).padRight(-128f)
        back.add(Image(SkinHolder.skin().getDrawable("back")))
        // The listener sends Delete to the overlay's stage, so it only works once the overlay is
        // added below.
        back.addListener(BackButtonListener(overlay))
        root.withActor(overlay)
    }
}
