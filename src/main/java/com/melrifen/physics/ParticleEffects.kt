/*
 * Extensions that change a 3D particle effect in place and return it for chaining. Only the first
 * controller's influencers are touched, and the two calls share a file-level scratch vector.
 */
package com.melrifen.physics

import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.graphics.g3d.particles.emitters.RegularEmitter
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsInfluencer
import com.badlogic.gdx.graphics.g3d.particles.influencers.DynamicsModifier.PolarAcceleration
import com.badlogic.gdx.graphics.g3d.particles.influencers.SpawnInfluencer
import com.badlogic.gdx.math.Vector3

/**
 * Shared scratch vector, so rotateEffect allocates nothing per call.
 */
private val tmpVector = Vector3()
/**
 * Switching off uses EnabledUntilCycleEnd, so emission stops at the end of the current cycle
 * instead of cutting off at once.
 */
fun ParticleEffect.setEmissionEnabled(enabled: Boolean): ParticleEffect = apply {
    // Only RegularEmitter instances are switched; other emitter types keep their mode.
    val mode = if (enabled) RegularEmitter.EmissionMode.Enabled else RegularEmitter.EmissionMode.EnabledUntilCycleEnd
    for (controller in controllers) {
        controller.emitter.let {
            if (it is RegularEmitter)
                it.emissionMode = mode
        }
    }
}
/**
 * x, y and z are not used.
 */
fun ParticleEffect.rotateEffect(x: Float, y: Float, z: Float, angle: Float): ParticleEffect = apply {
    // The effect turns by -angle about z, while the phi high value of the first controller's first
    // velocity gets +angle.
    rotate(tmpVector.set(0f, 0f, 1f), -angle)
    // Expects the first controller to have a DynamicsInfluencer with at least one velocity; only a
    // PolarAcceleration first velocity is changed.
    controllers.first().findInfluencer(DynamicsInfluencer::class.java).velocities.get(0).let {
        if (it is PolarAcceleration)
            it.phiValue.setHigh(angle)
    }
    controllers.first().findInfluencer(SpawnInfluencer::class.java)
}
