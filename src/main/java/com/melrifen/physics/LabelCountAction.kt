/*
 * A scene2d IntAction that, on every update, writes the interpolated integer into its target when
 * that target is a Label. Other targets are left untouched.
 */
package com.melrifen.physics

import com.melrifen.physics.launcher.setLabelNumber
import com.badlogic.gdx.scenes.scene2d.actions.IntAction
import com.badlogic.gdx.scenes.scene2d.ui.Label

class LabelCountAction private constructor(start: Int, end: Int) : IntAction(start, end) {
    private constructor(start: Int, end: Int, defaultsMask: Int) : this(0, 1)

    override fun update(percent: Float) {
        super.update(percent)
        val label = this.target as? Label
        if (label != null) {
            label.setLabelNumber(value)
            return
        }
    }

    constructor() : this(0, 0, 3)

}
