/*
 * Pools copies of one particle effect template and records each handed-out copy in active. Plain
 * obtain is routed through obtainStarted, so effects leave the pool already initialised, reset and
 * started, ready to draw.
 */
package com.melrifen.physics

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.RenderableProvider
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Pool

/**
 * Pool arguments: initial capacity 1 and no practical limit on how many freed effects are kept.
 */
class EffectPool(private val template: ParticleEffect): Pool<ParticleEffect>(1, Int.MAX_VALUE), RenderableProvider {
    override fun obtain(): ParticleEffect = obtainStarted()

    /**
     * Pool calls this only when no freed effect is available, so new effects are copies rather
     * than the template itself.
     */
    override fun newObject(): ParticleEffect = template.copy()

    val active = Array<ParticleEffect>()

    override fun getRenderables(renderables: Array<Renderable>, pool: Pool<Renderable>) {
    }

    fun obtainStarted() : ParticleEffect {
        // super.obtain is needed here because the overridden obtain calls back into this method.
        val effect = super.obtain()
        active.add(effect)
        // info-level log message; it is built but not written anywhere
        if (Gdx.app.logLevel >= Application.LOG_INFO)
            "obtain $effect"
        // Calling init, reset and start in this order lets a reused copy play again from its
        // beginning.
        effect.init()
        effect.reset()
        effect.start()
        return effect
    }

}
