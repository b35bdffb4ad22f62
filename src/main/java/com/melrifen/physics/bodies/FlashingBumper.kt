/*
 * Builds a kinematic bumper from an outer box, thin wall strips and an inner box, and flashes the
 * model's "inside" material on request. createFlashTween resets that colour to black, adds a
 * timeline to the given list that eases to the chosen flash colour and back, and returns it. onHit
 * plays the hit sound at the hit strength.
 */
package com.melrifen.physics.bodies

import app.timeline.Quad
import app.timeline.Step
import app.timeline.Timeline
import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.SoundEffect
import com.melrifen.physics.tween.RgbTweenAccessor
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.Shape

class FlashingBumper private constructor(
    x: Float, y: Float, angle: Float, w: Float, h: Float)
    : PhysicsObject(
    x, y, angle, w, h,
    BodyDef.BodyType.KinematicBody, false, false, Shape.Type.Polygon, 0.2f,
    ModelInstance(PhysicsGame.assets.bumperModel.get())
) {
    constructor() : this(0f, 0f, 0f, 1.75f, 1.75f)

    override fun buildFixtures() {
        val hw = width * 0.5f
        val hh = height * 0.5f
        // bh is 2.5% of the shorter side; with the default 1.75 square, bh is 0.04375, innerW is
        // 1.61875 and innerH is 0.525.
        val innerW = width - 3 * 0.025f * Math.min(width, height)
        val innerH = hh * 0.6f
        val bh = 0.025f * Math.min(width, height)
        val box = makeBox(width, height)
        attachFixture(box, 0f, true)

        var t = makeBox(width + bh * 2, bh, 0f, -hh + bh / 2f)
        attachFixture(t, density)

        // The two side strips are tilted by plus or minus PI/60, which is 3 degrees.
        t = makePolygon(bh, height - bh, -hw + bh / 2f, bh / 2f, -MathUtils.PI / 60f)
        attachFixture(t, density)

        t = makePolygon(bh, height - bh, hw - bh / 2f, bh / 2f, MathUtils.PI / 60f)
        attachFixture(t, density)

        // The top pieces are hw*0.68 wide with x offset plus or minus (1.34*hw - bh), which is
        // 1.12875 for the default size, past the body's half-width of 0.875.
        t = makeBox(hw * 0.34f * 2, bh, -hw - hw * 0.34f + bh, hh - bh / 2f)
        attachFixture(t, density)

        t = makeBox(hw * 0.34f * 2, bh, hw + hw * 0.34f - bh, hh - bh / 2f)
        attachFixture(t, density)

        // The inner box is innerW wide and 2*innerH - 2*bh tall at y offset -hh + innerH; for the
        // default size that is 1.61875 by 0.9625 at -0.35.
        t = makeBox(innerW, innerH * 2 - bh * 2, 0f, -hh + innerH)
        attachFixture(t, 0f, true, this)
        setFilter(0, 0)
    }

    /**
     * colorIndex indexes flashColors and must be 0..3. The colour moves towards the flash colour over 0.5
     * s, then back to black over 2 s, 2.5 s in all.
     */
    fun createFlashTween(colorIndex: Int, tweenManager: ObjectList): Timeline? {
        modelInstance?.let { modelInstance ->
            val inner = modelInstance.getMaterial("inside", true).get(ColorAttribute.Diffuse) as ColorAttribute
            val innerColor = inner.color
            val from = Color.BLACK
            val to = flashColors[colorIndex]

            // Color.set copies the components, so the shared Color.BLACK constant is not changed;
            // innerColor is the attribute's own Color and is what both steps animate.
            innerColor.set(from)
            val sequence = Timeline.obtain()
            val flashIn = Step.to(
                innerColor,
                RgbTweenAccessor.rgbType,
                0.5f
            ).target(to.r, to.g, to.b)
            flashIn.easing = Quad.IN
            val withFlashIn = sequence.push(flashIn)
            val flashOut = Step.to(
                innerColor,
                RgbTweenAccessor.rgbType,
                2f
            ).target(from.r, from.g, from.b)
            flashOut.easing = Quad.OUT
            val timeline = withFlashIn.push(flashOut)
            tweenManager.add(timeline)
            return timeline
        }
        // Without a model instance nothing is queued and null is returned.
        return null
    }

    override fun onHit(game: PhysicsGameScreen, strength: Float) {
        SoundEffect.hit.play(strength)
    }

    override fun syncModel(modelInstance: ModelInstance, delta: Float) {
        super.syncModel(modelInstance, delta)
    }

    companion object {
        private val flashColors = arrayOf(
            Color.CYAN, Color.GREEN, Color.RED, Color.YELLOW)
    }
}
