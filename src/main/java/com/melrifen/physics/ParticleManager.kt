/*
 * Spawns particle effects through one EffectPool per template, keyed in effects by the template
 * passed to spawn. Each spawned effect is placed by reusing one translation matrix. In a frame,
 * drawAll hands every active effect to its batches, endBatches closes them, and getRenderables
 * then reports what those batches gathered to a renderer.
 */
package com.melrifen.physics

import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.RenderableProvider
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.ObjectMap
import com.badlogic.gdx.utils.Pool

class ParticleManager constructor(val batches: Array<ParticleBatch<*>> = Array()): RenderableProvider {
    val effects = ObjectMap<ParticleEffect, EffectPool>()
    /**
     * One matrix, reused across spawns, avoids allocating a new one on every call.
     */
    private val transform = Matrix4()

    /**
     * The pool for a template is created on its first spawn. Passing false for emissionEnabled lets emitters
     * stop at the end of their current cycle instead of emitting continuously.
     */
    fun spawn(effect: ParticleEffect, pos: Vector2, emissionEnabled: Boolean): ParticleEffect {
        if (!effects.containsKey(effect))
            effects.put(effect, EffectPool(effect))
        return effects.get(effect).obtainStarted().setEmissionEnabled(emissionEnabled).let {
            // A spawn at pos (3, 4) sets the matrix to the translation (3, 4, 0).
            it.setTransform(transform.setToTranslation(pos.x, pos.y, 0f))
            it
        }
    }

    fun drawAll() {
        for (entry in effects) {
            for (effect in entry.value.active) {
                effect.draw()
            }
        }
    }

    fun endBatches()  {
        // Ending each batch finishes what drawAll submitted, so the batches have their renderables
        // ready before getRenderables is called.
        batches.forEach { it.end() }
    }

    override fun getRenderables(renderables: Array<Renderable>, pool: Pool<Renderable>) {
        batches.forEach {
            it.getRenderables(renderables, pool)
        }
    }

}
