/*
 * Holds the single skin that every widget is built with, and gives three equal ways to read it.
 * setSkin stores the skin and also makes it libKTX's default, so widgets built with plain
 * constructors and with the scene2d builders share one skin.
 */
package ui.widgets

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import ktx.scene2d.Scene2DSkin

/**
 * Holds the one skin that every widget of the game is built with. LoadingScreen installs it with
 * setSkin once the assets have loaded; reading it before that throws
 * UninitializedPropertyAccessException.
 */
object SkinHolder {
    /**
     * lateinit: reading it before setSkin throws.
     */
    private lateinit var installed: Skin

    /** The installed skin. */
    val skin: Skin
        get() = installed

    /** The installed skin. */
    fun skin(): Skin = installed

    /** The installed skin. */
    fun current(): Skin = installed

    /**
     * Installs the skin that later widgets are built with, libKTX's scene2d builders (the result
     * screen's) included.
     */
    fun setSkin(skin: Skin) {
        installed = skin
        // Without this, widgets built with libKTX's builders would not use the installed skin.
        Scene2DSkin.defaultSkin = skin
    }
}
