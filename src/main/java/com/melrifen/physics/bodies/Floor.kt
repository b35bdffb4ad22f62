/*
 * Makes a static floor that collides along one flat edge, drawn with the floor model and playing a
 * hit sound scaled by impact strength. buildFixtures replaces the default shape with that edge,
 * and syncModel follows the body transform every frame.
 */
package com.melrifen.physics.bodies

import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.PhysicsGame
import com.melrifen.physics.launcher.SoundEffect
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.physics.box2d.BodyDef

/**
 * Static edge body drawn with the floor model.
 */
class Floor(
        x: Float = 0f, y: Float = 0f, angle: Float = 0f,
        width: Float = 10f, height: Float = 0f
) : PhysicsObject(x, y, angle, width, height, BodyDef.BodyType.StaticBody,
        modelInstance = ModelInstance(PhysicsGame.assets.floorModel.get())) {

    override fun buildFixtures() {
        // The edge is centred on the body and runs along its local x axis, so height has no effect
        // on collision; with width 10 the edge runs from -5 to 5.
        val edge = makeEdge(-width / 2f, 0f, width / 2f, 0f)

        attachFixture(edge)
    }


    override fun onHit(game: PhysicsGameScreen, strength: Float) {
        SoundEffect.play(SoundEffect.hit, volumeScale = strength)
    }

    override fun syncModel(instance: ModelInstance, delta: Float) {
        // The model is scaled by width on every axis, so it keeps its proportions and ignores
        // height.
        instance.transform
                .setToTranslation(body.position.x, body.position.y, 0f)
                .rotate(0f, 0f, 1f, body.angle * MathUtils.radiansToDegrees)
                .scale(width, width, width)
    }
}
