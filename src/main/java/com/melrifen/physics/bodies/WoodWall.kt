/*
 * A kinematic wall, 4 by 0.25 by default, drawn with the wood model. It plays the wood hit sound
 * at the strength it is struck with.
 */
package com.melrifen.physics.bodies

import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.SoundEffect
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.physics.box2d.BodyDef

class WoodWall(x: Float = 0F, y: Float = 0F, angle: Float = 0F,
               width: Float = 4F, height: Float = 0.25F):
    PhysicsObject(x, y, angle, width, height, BodyDef.BodyType.KinematicBody,
        modelInstance = ModelInstance(PhysicsGame.assets.woodModel.get()),
    ) {

    override fun onHit(game: PhysicsGameScreen, strength: Float) {
        SoundEffect.hit_wood.play(strength)
    }

    /**
     * Keeps the thickness fixed under scaleUniform, so only the width grows.
     */
    override fun getScaleFactor(scaleX: Float): Float {
        return 1f
    }
}
