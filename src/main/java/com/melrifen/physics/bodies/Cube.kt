/*
 * Gives a kinematic box body the cube model and a wood hit sound. Each frame, syncModel copies the
 * body's position and its angle (converted from radians to degrees) into the model transform and
 * stretches the unit model to the body size.
 */
package com.melrifen.physics.bodies

import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.SoundEffect
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.BodyDef

/**
 * Kinematic box drawn with the cube model.
 */
class Cube(
        x: Float = 0f, y: Float = 0f, angle: Float = 0f,
        width: Float = 10f, height: Float = 6f
) : PhysicsObject(x, y, angle, width, height, BodyDef.BodyType.KinematicBody,
        modelInstance = ModelInstance(PhysicsGame.assets.cubeModel.get())) {

    override fun syncModel(instance: ModelInstance, delta: Float) {
        // The model is scaled to width by height with a fixed depth of 6, so its depth stays the
        // same whatever the body's size.
        instance.transform
                .setToTranslation(body.position.x, body.position.y, 0f)
                .rotate(0f, 0f, 1f, body.angle * MathUtils.radiansToDegrees)
                .scale(width, height, 6f)
    }
    /**
     * Volume scales with the hit strength, so a harder hit plays the sound louder.
     */
    override fun onHit(game: PhysicsGameScreen, strength: Float) {
        SoundEffect.play(SoundEffect.hit_wood, volumeScale = strength)
    }
}
