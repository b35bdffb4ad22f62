/*
 * Builds the app's scene2d UI skin: the Skin superclass loads the texture atlas, a scaled default
 * font is derived, and label, button, image-button, text-button and scroll-pane styles are
 * registered under string names. All the work happens in one init block. Many styles start as
 * copies of styles registered earlier in that block, made with get and the style copy constructor,
 * so the order of the add calls matters: a get for a name not yet added throws. Drawables come
 * from atlas regions through the tint, flip and shift helpers in ActionUtils. Several styles share
 * the name "default", but Skin keys entries by both name and type, so they don't clash.
 */
package com.melrifen.physics.levels

import app.timeline.ActionUtils
import com.melrifen.physics.launcher.PhysicsGame
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.Drawable

/**
 * The private primary constructor takes the font as a property so that init can use it. The public
 * no-arg constructor is the way callers create the skin, and it prepares the font from the game's
 * font asset before the primary constructor runs.
 */
class AppSkin private constructor(private val defaultFont: BitmapFont): Skin(PhysicsGame.assets.atlas.get()) {

    /**
     * prepareFont is called with 3, and integer positions are turned off, so glyphs may be drawn
     * at fractional coordinates.
     */
    constructor() : this(
        defaultFont = ActionUtils.prepareFont(PhysicsGame.assets.font.get(), 3).apply { setUseIntegerPositions(false) }
    )

    /**
     * Inside the apply blocks below, this is the style being built, so self is how they reach the
     * skin for get, newDrawable and tint. It must stay declared above the init block: property
     * initializers and init blocks run in text order, so moving it below would leave it null while
     * init runs.
     */
    private val self = this

    init {
        // register the default font
        add("default-font", defaultFont, BitmapFont::class.java)

        // tinted variants of existing drawables
        ActionUtils.addTinted(this, "play-next-green", "play-next", ColorPalette.instance.getHoverColor())
        // Registered as star-gray: the white star tinted black at 25% alpha.
        ActionUtils.addTinted(this, "star-gray", "star-white", ActionUtils.copyColor(Color.BLACK, alpha = 0.25f))

        // mirrored thumb image
        val thumbUp = getDrawable("thumb-up")
        val flipped = ActionUtils.flip(this, thumbUp, true, false)
        // The flipped copy of thumb-up is wrapped with a white tint and stored as a Drawable named
        // thumb-up-left.
        add("thumb-up-left", newDrawable(flipped, Color.WHITE), Drawable::class.java)

        // smaller font for the consent window
        val smallFont = BitmapFont(ActionUtils.copyData(defaultFont.data), defaultFont.regions, defaultFont.usesIntegerPositions()).apply {
            // The small font wraps the data returned by ActionUtils.copyData together with the
            // default font's regions; the 0.4 scale is set on that data, and every consent style
            // uses this font.
            data.setScale(0.4f)
        }

        // default label style
        add("default", Label.LabelStyle().apply {
            this.font = defaultFont
            fontColor = Color.WHITE
        })
        add("consent", Label.LabelStyle().apply {
            this.font = smallFont
            fontColor = Color.DARK_GRAY
        })
        add("consent-link", TextButton.TextButtonStyle().apply {
            this.font = smallFont
            fontColor = Color(563540991)
            downFontColor = Color(358990079)
        })
        // consent window - accept button
        add("consent-yes", ImageTextButton.ImageTextButtonStyle().apply {
            font = smallFont
            fontColor = Color.WHITE
            // The accept button's check image is clear when unchecked and white when checked or
            // pressed, so the mark only shows in those states.
            imageUp = ActionUtils.tint(self, "check", Color.CLEAR)
            imageChecked = ActionUtils.tint(self, "check", Color.WHITE)
            imageDown = imageChecked
            up = self.newDrawable("small-fill", Color(1286557951))
            down = self.newDrawable("small-fill-down", Color(779956991))
        })
        // consent window - decline button
        add("consent-no", get("consent-yes", ImageTextButton.ImageTextButtonStyle::class.java)
            .let { ImageTextButton.ImageTextButtonStyle(it) }
            .apply {
                // consent-no starts as a copy of consent-yes, so it keeps smallFont and the clear
                // imageUp; only the check tint, the font colors and the backgrounds change.
                imageChecked = ActionUtils.tint(self, "check", Color(1286557951))
                imageDown = imageChecked
                fontColor = Color(1618840575)
                downFontColor = Color(927420415)
                // fontColor and downFontColor must be set before this line because the backgrounds
                // reuse them as tints, so the button body and its text share a color in each
                // state.
                up = self.newDrawable("small", fontColor)
                down = self.newDrawable("small-down", downFontColor)
            })

        // buttons
        add("default", Button.ButtonStyle().apply {
            // button-levels below copies this default ButtonStyle, so changes to these 3D frames
            // also reach that style.
            up = ActionUtils.tint(self, "button-3d-up", Color(1286557832))
            down = ActionUtils.tint(self, "button-3d-down", Color(285151487))
            disabled = ActionUtils.tint(self, "button-3d-up", ActionUtils.copyColor(Color.DARK_GRAY, alpha = 0.2f))
        })
        add("button-levels", get("default", Button.ButtonStyle::class.java)
            .let { Button.ButtonStyle(it) }
            .apply {
                // checked and disabled are tints of the copied up drawable, so level buttons get
                // distinct checked and disabled looks while keeping the default up and down.
                checked = ActionUtils.tintDrawable(self, up, Color(285151436))
                disabled = ActionUtils.tintDrawable(self, up, Color(1416526404))
            }
        )
        // Registers a single style, button-ok, tinted with the palette hover and select colors.
        listOf("ok").forEach { name ->
            add("button-$name", Button.ButtonStyle().apply {
                up = ActionUtils.tint(self, "button-up", ColorPalette.instance.getHoverColor())
                down = ActionUtils.tint(self, "button-down", ColorPalette.instance.getSelectColor())
            })
        }
        add("button-transparent", Button.ButtonStyle().apply {
            up = ActionUtils.tint(self, "button-up", Color.CLEAR)
            down = ActionUtils.tint(self, "button-down", Color.CLEAR)
        })
        listOf("small").forEach { name ->
            add("button-$name", Button.ButtonStyle().apply {
                up = ActionUtils.tint(self, "small", Color.WHITE)
                down = ActionUtils.tint(self, "small-down", Color.WHITE)
            })
        }
        // button-small-transparent uses the same regions as button-small but is tinted with
        // Color.CLEAR.
        listOf("small").forEach { name ->
            add("button-$name-transparent", Button.ButtonStyle().apply {
                up = ActionUtils.tint(self, "small", Color.CLEAR)
                down = ActionUtils.tint(self, "small-down", Color.CLEAR)
            })
        }

        // default text button style
        add("default", TextButton.TextButtonStyle().apply {
            this.font = defaultFont
            fontColor = Color.WHITE
        })
        // link-style buttons
        val linkFontColor = Color(438533887)
        // url and website share these link colors, so both link styles change together.
        val linkDownFontColor = Color(358990079)
        add("url", TextButton.TextButtonStyle().apply {
            this.font = defaultFont
            fontColor = linkFontColor
            downFontColor = linkDownFontColor
        })
        add("website", ImageTextButton.ImageTextButtonStyle().apply {
            this.font = defaultFont
            fontColor = linkFontColor
            downFontColor = linkDownFontColor
            // website adds the logo drawable as the image beside the link text.
            imageUp = self.get("logo", Drawable::class.java)
        })

        // 3D button
        add("button-3d", Button.ButtonStyle().apply {
            // button-3d uses the atlas drawables directly, with no tint.
            up = self.get("button-3d-up", Drawable::class.java)
            down = self.get("button-3d-down", Drawable::class.java)
        })

        // round button
        val roundUp: Drawable = ActionUtils.tint(self, "round-fill-up", Color.WHITE)
        val roundDown: Drawable = ActionUtils.tint(self, "round-fill-down", Color.WHITE)
        // roundUp and roundDown are kept in locals because button-rate reuses them after round is
        // registered.
        add("round", Button.ButtonStyle().apply {
            up = roundUp
            down = roundDown
        })
        add("play", get("round", Button.ButtonStyle::class.java)
            .let { Button.ButtonStyle(it) }
            .apply {
                // play, round-ui and round-transparent each copy round and assign re-tinted up and
                // down drawables to the copy, so round itself keeps its white tint.
                up = ActionUtils.withTint(up, color = Color(280694988))
                down = ActionUtils.withTint(down, color = Color(587141375))
            }
        )
        add("round-ui", get("round", Button.ButtonStyle::class.java)
            .let { Button.ButtonStyle(it) }
            .apply {
                up = ActionUtils.withTint(up, color = ActionUtils.colorOf(0xCFD8DC88))
                down = ActionUtils.withTint(down, color = ActionUtils.colorOf(0xCFD8DCAA))
            }
        )
        add("round-transparent", get("round", Button.ButtonStyle::class.java)
            .let { Button.ButtonStyle(it) }
            .apply {
                // round-transparent uses the same down tint value as round-ui and differs only in
                // its up tint.
                up = ActionUtils.withTint(up, color = ActionUtils.colorOf(0xCFD8DC00))
                down = ActionUtils.withTint(down, color = ActionUtils.colorOf(0xCFD8DCAA))
            }
        )

        val ringUp: Drawable = ActionUtils.shifted(self, "round", 8f)
        val ringDown: Drawable = ActionUtils.shifted(self, "round", -8f)
        // ringUp and ringDown come from the round region shifted by 8 and -8, and the ring and
        // sound styles share them.
        add("ring", Button.ButtonStyle().apply {
            up = ringUp
            down = ringDown
        })
        add("sound", ImageButton.ImageButtonStyle().apply {
            up = ringUp
            down = ringDown
            imageUp = self.get("sound", Drawable::class.java)
            // In the checked state the sound icon is replaced by sound-off at 75% white alpha, so
            // a checked sound button shows the off state.
            imageChecked = self.newDrawable("sound-off", ActionUtils.copyColor(Color.WHITE, alpha = 0.75f))
        })

        // big round button
        add("big", Button.ButtonStyle().apply {
            up = ActionUtils.shifted(self, "round-big", 8f)
            down = ActionUtils.shifted(self, "round-big", -8f)
        })
        add("button-rate", Button.ButtonStyle().apply {
            // button-rate tints the round fill drawables kept earlier instead of looking the
            // regions up again.
            up = ActionUtils.tintDrawable(self, roundUp, Color(7957418))
            down = ActionUtils.tintDrawable(self, roundDown, Color(7957503))
        })

        // icon buttons
        add("button-icon", ImageButton.ImageButtonStyle().apply {
            up = ActionUtils.tint(self, "button-up", Color.CLEAR)
            down = ActionUtils.tint(self, "button-down", Color.CLEAR)
            disabled = ActionUtils.tint(self, "button-up", Color.CLEAR)
        })
        add("button-icon-checked", get("button-icon", ImageButton.ImageButtonStyle::class.java)
            .let { ImageButton.ImageButtonStyle(it) }
            .apply {
                // button-icon-checked differs from button-icon only by its checked background,
                // which is the down drawable tinted gray at 75% alpha.
                checked = ActionUtils.tintDrawable(self, down, Color(0.5f, 0.5f, 0.5f, 0.75f))
            })
        add("button-delete", get("button-icon-checked", ImageButton.ImageButtonStyle::class.java)
            .let { ImageButton.ImageButtonStyle(it) }
            .apply {
                // imageChecked is set first because imageUp is a 25% alpha gray tint of it. The
                // pressed image is the untinted delete icon, looked up as a Drawable even though
                // the style is also named button-delete.
                imageChecked = self.get("button-delete", Drawable::class.java)
                imageUp = ActionUtils.tintDrawable(self, imageChecked, Color(0.5f, 0.5f, 0.5f, 0.25f))
                imageDown = imageChecked
            })
        add("image", Button.ButtonStyle().apply {
            up = self.get("image-button-up", Drawable::class.java)
            down = self.get("image-button-down", Drawable::class.java)
        })

        // default image button
        add("default", ImageButton.ImageButtonStyle().apply {
            up = ActionUtils.tint(self, "image-button-up", Color.CLEAR)
            down = ActionUtils.tint(self, "image-button-down", Color.CLEAR)
            disabled = ActionUtils.tint(self, "image-button-up", Color.CLEAR)
        })
        add("prev", get("default", ImageButton.ImageButtonStyle::class.java)
            .let { ImageButton.ImageButtonStyle(it) }
            .apply {
                up = ActionUtils.tint(self, "round-fill-up", ActionUtils.copyColor(Color.BLACK, alpha = 0.33f))
                down = ActionUtils.tint(self, "round-fill-down", ActionUtils.copyColor(Color.BLACK, alpha = 0.42f))
                // The disabled background is the same drawable as up, so only the arrow, dimmed to
                // dark gray, marks the disabled state.
                disabled = up
                imageUp = self.get("left", Drawable::class.java)
                imageDisabled = newDrawable(imageUp, Color.DARK_GRAY)
            }
        )
        add("next", get("prev", ImageButton.ImageButtonStyle::class.java)
            .let { ImageButton.ImageButtonStyle(it) }
            .apply {
                // next copies prev and flips its left arrow. imageDisabled has to be rebuilt from
                // the flipped image, or the disabled next button would show prev's arrow.
                imageUp = ActionUtils.flip(self, imageUp, true, false)
                imageDisabled = newDrawable(imageUp, Color.DARK_GRAY)
            }
        )
        // An empty ScrollPaneStyle, so scroll panes using the default style have no background or
        // scroll bar drawables.
        add("default", ScrollPane.ScrollPaneStyle())

        for(s in listOf(
            "save", "beam", "hat", "area", "pause", "star", "restart",
            "right", "teleport", "circle", "tile", "cube", "camera"
        )) {
            // Each name s in the list gets an image-button style named button-s, copied from
            // button-icon; for example, save becomes button-save.
            val name = "button-$s"
            get("button-icon", ImageButton.ImageButtonStyle::class.java)
                .let { ImageButton.ImageButtonStyle(it) }
                .apply {
                    // fall back from the "-down" image to the plain button image, then to the bare name
                    imageDown = try {
                        // Skin.get throws when no resource has that name and type, so the nested
                        // try blocks act as ordered lookups: for save, button-save-down, then
                        // button-save, then save. If all three are missing, the last exception
                        // escapes and construction fails.
                        self.get("button-$s-down", Drawable::class.java)
                    } catch(ex: Exception) {
                        try {
                            self.get("button-$s", Drawable::class.java)
                        } catch(ex: Exception) {
                            self.get(s, Drawable::class.java)
                        }
                    }
                    imageUp = try {
                        self.get("button-$s-up", Drawable::class.java)
                    } catch(ex: Exception) {
                        // Without a dedicated -up image, the up image is the down image tinted
                        // with the palette grid color.
                        ActionUtils.tintDrawable(self, imageDown, ColorPalette.instance.getGridColor())
                    }
                    // The disabled image is derived from whichever up image was chosen, tinted
                    // with the highlight color.
                    imageDisabled = ActionUtils.tintDrawable(self, imageUp, ColorPalette.instance.getHighlightColor())
                    // Inside apply, this is the style, so this add resolves to the skin's
                    // add(name, resource) and registers the style under its ImageButtonStyle
                    // class.
                    add(name, this)
                }
        }

        get("button-icon", ImageButton.ImageButtonStyle::class.java)
            .let { ImageButton.ImageButtonStyle(it) }
            .apply {
                imageUp = ActionUtils.tint(self, "circle-small", Color.GRAY)
                imageDown = ActionUtils.tint(self, "circle-small", Color.DARK_GRAY)
                // paged-scroll is a button-icon copy whose only images are the small circle, gray
                // when up and dark gray when pressed.
                add("paged-scroll", this)
            }

        // sound settings button
        add("sound-settings", ImageTextButton.ImageTextButtonStyle().apply {
            // sound-settings repeats the default button's 3D backgrounds and tints and the sound
            // toggle images, with the default font in white.
            up = ActionUtils.tint(self, "button-3d-up", Color(1286557832))
            down = ActionUtils.tint(self, "button-3d-down", Color(285151487))
            imageUp = self.get("sound", Drawable::class.java)
            imageChecked = self.newDrawable("sound-off", ActionUtils.copyColor(Color.WHITE, alpha = 0.75f))
            font =  defaultFont
            fontColor = Color.WHITE
        })
    }
}
