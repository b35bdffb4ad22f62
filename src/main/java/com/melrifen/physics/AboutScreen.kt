package com.melrifen.physics

import app.timeline.scaleLabel
import app.timeline.tintLabel
import app.timeline.withActor
import app.timeline.withAlpha
import com.melrifen.physics.launcher.PhysicsGame
import core.ui.LinkButton
import core.ui.MenuTable
import core.ui.Overlay
import core.ui.SkinHolder
import core.ui.StyledTable
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling

class AboutScreen : BaseScreen() {

    /**
     * Uses the shared default viewport, so it shares that viewport's scaling with other screens.
     */
    private val stage = BackKeyStage(this, PhysicsGame.defaultViewport)

    private val labelScale = 0.4f
    private val textScale = 0.4f
    private val smallScale = 0.33f
    /**
     * Black at 60% alpha, used to dim the section headers and the version text.
     */
    private val shadowColor = Color.BLACK.withAlpha(alpha = 0.6f)
    /**
     * White at 75% alpha, used for the descriptions.
     */
    private val accentColor = Color.WHITE.withAlpha(alpha = 0.75f)

    override fun onShow() {

    }

    override fun onRender(delta: Float) {
        stage.b()
        stage.a()
    }

    /**
     * Input is routed to this stage each time the screen is resized. onShow leaves the input
     * processor unchanged.
     */
    override fun onResize(width: Int, height: Int) {
        val input: Input = Gdx.input
        input.setInputProcessor(stage)
    }

    /**
     * Assigned in init before the backdrop wraps it, so it is never read unset.
     */
    private val contentTable: MenuTable

    init {
        contentTable = MenuTable(SkinHolder.skin()).apply {
            cellDefaults.d(790f)
            v()
            u().f(64f)

            a(MenuTable(SkinHolder.skin()).apply {
                val magic = Image(SkinHolder.skin().c("title-magic"))
                // Shown at 70% of its natural size, e.g. a 200×100 image becomes 140×70.
                a(magic).a(magic.width * 0.7f, magic.height * 0.7f)
                magic.a(Scaling.fit)
                u()
                val hat = Image(SkinHolder.skin().c("title-hat"))
                a(hat).a(hat.width * 0.7f, hat.height * 0.7f)
                hat.a(Scaling.fit)
                u()
                // The version text is read from the platform each time this screen is built.
                val version = Label("version ${PhysicsGame.platform.version}", SkinHolder.skin(), "default")
                a(version).e(16f)
                version.scaleLabel(labelScale).tintLabel(shadowColor)
            })
            u()
            a(MenuTable(SkinHolder.skin()).apply {
                a(Label("©2018 Example Studio", SkinHolder.skin(), "default")
                        .apply {
                            scaleLabel(labelScale)
                        })
                u()
                a(LinkButton("https://studio.example", SkinHolder.skin(), "url")
                        .apply {
                            a(GamesPageLink())
                            label.f(textScale, textScale)
                        })
            })

            u().a(48f, 0f, 16f, 0f)
            a(Label("POWERED BY", SkinHolder.skin(), "default")
                    .tintLabel(shadowColor)
                    .scaleLabel(labelScale))
            u().b().j()
            val projects = MenuTable(SkinHolder.skin())
            a(projects.apply {
                c(0f, 48f, 0f, 48f)
                // Destructuring follows the Triple order of name, url, description. The last entry
                // has an empty description, so it gets an empty label.
                for ((name, url, description) in listOf(
                        Triple("libGDX", "https://libgdx.badlogicgames.com", "gamedev framework"),
                        Triple("Kotlin and libKTX", "https://libktx.github.io/", "extensions for libGDX"),
                        Triple("Box2D", "http://box2d.org/", "physics engine"),
                        Triple("Kryo", "https://github.com/EsotericSoftware/kryo", "object serialization"),
                        Triple("AdMob & Firebase", "https://www.google.com/admob/", "")
                )) {
                    u()
                    a(StyledTable(SkinHolder.skin(), "button-small-transparent")
                            .apply {
                                cellDefaults.f(6f).h(6f)
                                // The trailing space keeps the name apart from the description
                                // label beside it.
                                a(Label("$name ", SkinHolder.skin(), "default")
                                        .scaleLabel(labelScale))
                                a(Label(description, SkinHolder.skin(), "default")
                                        .scaleLabel(labelScale)
                                        .tintLabel(accentColor))
                                // Each row gets its own listener, carrying that entry's url.
                                a(ProjectLinkListener(name, description, url, projects, this@AboutScreen))
                            })
                }
            })

            u().a(48f, 0f, 16f, 0f)
            a(Label("PLAY OUR GAMES", SkinHolder.skin(), "default")
                    .tintLabel(shadowColor)
                    .scaleLabel(labelScale))
            u().b()
            val games = MenuTable(SkinHolder.skin())
            a(games.apply {
                cellDefaults.e()
                // Destructuring order is apk, appLink, desc. The apk value also builds the skin
                // drawable name.
                for ((apk, appLink, desc) in listOf(
                        Triple("tetrocrate", "https://play.google.com/store/apps/details?id=com.example.tetrocrate", "TetroCrate"),
                        Triple("trickytwister", "https://play.google.com/store/apps/details?id=com.example.twister", "Tricky Twister"),
                        Triple("dotfight", "https://play.google.com/store/apps/details?id=com.example.dotfight", "Dot Fight"),
                        Triple("tetrocratewear", "https://play.google.com/store/apps/details?id=com.example.tetrocratewear", "TetroCrate for WearOS")
                )) {
                    val game = StyledTable(SkinHolder.skin(), "button-transparent")
                    a(game).b(150f)
                    game.apply {
                        v().i(0f).j(0f)
                        u()
                        // The drawable name is "app-" plus apk, e.g. "app-dotfight", so every apk
                        // must match a skin entry.
                        a(Image(SkinHolder.skin().c("app-$apk")))
                        // The url is passed second here, matching GameLinkListener's parameter
                        // order.
                        a(GameLinkListener(apk, appLink, desc, games, this@AboutScreen))
                        u().b().j().f(16f)
                        a(Label(desc, SkinHolder.skin(), "default")
                                .apply {
                                    // Long titles such as "TetroCrate for WearOS" wrap inside the
                                    // 150-unit tile.
                                    a(true)
                                    a(Align.center, Align.center)
                                    scaleLabel(smallScale)
                                    tintLabel(accentColor)
                                }
                        )
                    }
                }
            })

            u().a(48f, 0f, 16f, 0f)
            a(Label("FOLLOW US", SkinHolder.skin(), "default")
                    .tintLabel(shadowColor)
                    .scaleLabel(labelScale))
            u()
            a(MenuTable(SkinHolder.skin()).apply {
                cellDefaults.e(4f)
                a(StyledTable(SkinHolder.skin(), "button-transparent")
                        .apply {
                            a(Image(SkinHolder.skin().c("twitter")))
                            a(TwitterLink())
                        })
                a(StyledTable(SkinHolder.skin(), "button-transparent")
                        .apply {
                            a(Image(SkinHolder.skin().c("youtube")))
                            a(YoutubeLink())
                        })
                a(StyledTable(SkinHolder.skin(), "button-transparent")
                        .apply {
                            a(Image(SkinHolder.skin().c("instagram")))
                            a(InstagramLink())
                        })
                a(StyledTable(SkinHolder.skin(), "button-transparent")
                        .apply {
                            a(Image(SkinHolder.skin().c("facebook")))
                            a(FacebookLink())
                        })
            })
        }

        val backdrop = Overlay(SkinHolder.skin(), "default").apply {
            // The backdrop fills the stage and holds all of the scrolling content.
            fillParent = true
            b(contentTable)
        }
        val root = stage.withActor(backdrop)
        // This is a separate full-size layer that holds only the back button.
        val overlay = MenuTable(SkinHolder.skin())
        overlay.fillParent = true
        overlay.v().w()
        val back = StyledTable(SkinHolder.skin(), "button-transparent")
        overlay.a(back).f().a(128f).i(-128f)
        back.a(Image(SkinHolder.skin().c("back")))
        // The listener is given the overlay, and the DEL key is sent through the overlay's stage.
        back.a(BackButtonListener(overlay))
        // Added after the backdrop, so the back button is drawn over the content.
        root.withActor(overlay)
    }
}
