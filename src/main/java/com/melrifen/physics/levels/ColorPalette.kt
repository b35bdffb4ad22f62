/*
 * Holds the four fixed colours the skin tints its drawables with, built once and shared through
 * one instance. Each Color is made from a packed 0xRRGGBBAA value, and callers get the same Color
 * objects on every call.
 */
package com.melrifen.physics.levels

import com.badlogic.gdx.graphics.Color

/**
 * The colours the skin tints its drawables with. There is one palette, instance.
 */
class ColorPalette private constructor() {
    private val hover = Color(0x43A047FF)
    private val select = Color(0x2E7D32FF)
    /**
     * 0x90A4AEFF is larger than Int.MAX_VALUE, so the literal is a Long; toInt keeps its low 32
     * bits, which is the RGBA8888 value Color expects.
     */
    private val grid = Color(0x90A4AEFF.toInt())
    private val highlight = Color(0x607D8B66)

    /** Green: buttons at rest and the "play-next-green" arrow. */
    fun getHoverColor(): Color = hover

    /** Darker green: buttons while pressed. */
    fun getSelectColor(): Color = select

    /** Blue grey: tool icons that are not pressed. */
    fun getGridColor(): Color = grid

    /** Faint blue grey: tool icons that are disabled. */
    fun getHighlightColor(): Color = highlight

    companion object {
        @JvmStatic
        val instance = ColorPalette()
    }
}
