/*
 * Builds a kinematic 4 by 0.5 body with an extra edge fixture along its centre line. Its model
 * spins about the model's Y axis in step with the elapsed time. Hits play the swoosh sound, with
 * no strength passed.
 */
package com.melrifen.physics.bodies

import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.SoundEffect
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.Shape

class Whirligig private constructor(
    x: Float, y: Float, angle: Float, w: Float, h: Float)
    : PhysicsObject(
    x, y, angle, w, h, BodyDef.BodyType.KinematicBody, false, true, Shape.Type.Polygon, 0f,
    ModelInstance(PhysicsGame.assets.whirligigModel.get())
){
    @Transient
    private var whirl = 0f
    constructor() : this(0f, 0f, 0f, 4.0f, 0.5f)

    override fun buildFixtures(){
        super.buildFixtures()
        // The edge runs from -width/2 to width/2 at y 0, e.g. -2 to 2 for the default width.
        var f = makeEdge(-width/2, 0f, width/2, 0f)
        attachFixture(f, 0f, false, this)
    }

    override fun onHit(game: PhysicsGameScreen, strength: Float) {
        SoundEffect.swoosh.play()
    }

    override fun syncModel(modelInstance: ModelInstance, delta: Float) {
        whirl += delta
        // Model points are spun about Y by whirl*32 degrees (64 after 2 s), then scaled, then
        // given the body's rotation and position.
        modelInstance.transform
        .setToTranslation(body.position.x, body.position.y, 0f)
        .rotate(0f, 0f, 1f, body.angle * MathUtils.radDeg)
        .scale(width, height, width/2)
        .rotate(0f, 1f, 0f, whirl * 32)
    }

    override fun getScaleFactor(scaleX: Float) = 1f
}
