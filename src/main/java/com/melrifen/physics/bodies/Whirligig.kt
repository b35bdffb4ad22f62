package com.melrifen.physics.bodies

import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.SoundEffect
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.MathUtils

/**
 * The no-arg constructor gives a 4 by 0.5 body. Its edge fixture runs from x = -2 to 2.
 */
class Whirligig private constructor(
    x: Float, y: Float, angle: Float, w: Float, h: Float)
    : PhysicsObject(
    x, y, angle, w, h, null, false, true, null, 0f,
    ModelInstance(PhysicsGame.assets.whirligigModel.get() as Model)
){
    /**
     * Not persisted, so the spin restarts from 0.
     */
    @Transient
    private var whirl = 0f
    constructor() : this(0f, 0f, 0f, 4.0f, 0.5f)

    override fun buildFixtures(){
        super.buildFixtures()
        var f = makeEdge(-width/2, 0f, width/2, 0f)
        attachFixture(f, 0f, false, this)
    }

    override fun update(game: PhysicsGameScreen, time: Float) {
        SoundEffect.swoosh.play()
    }

    override fun syncModel(modelInstance: ModelInstance, delta: Float) {
        // The spin angle is whirl × 32, so it reaches 32 after one second of delta.
        whirl += delta
        modelInstance.transform
        .a(body.b().x, body.b().y, 0f)
        .c(0f, 0f, 1f, body.c() * MathUtils.radDeg)
        .c(width, height, width/2)
        .c(0f, 1f, 0f, whirl * 32)
    }

    override fun getScaleFactor(delta: Float) = 1f
}
