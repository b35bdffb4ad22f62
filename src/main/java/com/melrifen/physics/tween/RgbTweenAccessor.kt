/*
 * Lets a tween read and write a Color's channels as a flat float array, with the type id choosing
 * RGBA, RGB or alpha alone. getValues returns how many values it wrote (4, 3 or 1) and 0 for an
 * unknown type.
 */
package com.melrifen.physics.tween

import app.timeline.TweenAccessor
import com.badlogic.gdx.graphics.Color

class RgbTweenAccessor : TweenAccessor<Color> {

    override fun getValues(target: Color, tweenType: Int, returnValues: FloatArray): Int {
        return when (tweenType) {
            RGBA -> {
                returnValues[0] = target.r
                returnValues[1] = target.g
                returnValues[2] = target.b
                returnValues[3] = target.a
                4
            }
            RGB -> {
                returnValues[0] = target.r
                returnValues[1] = target.g
                returnValues[2] = target.b
                3
            }
            ALPHA -> {
                returnValues[0] = target.a
                1
            }
            else -> 0
        }
    }

    override fun setValues(target: Color, tweenType: Int, values: FloatArray) {
        when (tweenType) {
            RGBA -> target.set(values[0], values[1], values[2], values[3])
            // Keeps the current alpha, so an RGB tween leaves transparency untouched.
            RGB -> target.set(values[0], values[1], values[2], target.a)
            ALPHA -> target.a = values[0]
        }
    }

    companion object {
        private const val RGBA = 1

        @JvmStatic
        val rgbType get() = RGB

        private const val RGB = 2

        private const val ALPHA = 3
    }
}
