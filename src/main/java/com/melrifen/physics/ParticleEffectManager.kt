/*
 * Pools 2D particle effects and runs each frame's emitter logic by hand instead of calling the
 * effect's own update. Per emitter, updateAndDraw turns delta seconds into whole milliseconds
 * through the emitter's accumulator. It then advances the delay and duration timers, spawns
 * particles from the emission rate and ages the live particles. Afterwards it checks every emitter
 * for completion and either draws the effect or frees it and drops it from pooledEffects. Entries
 * leave pooledEffects only through that completion check.
 */
package com.melrifen.physics

import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Array

/**
 * Effects listed in pooledEffects are advanced, drawn and returned to the pool by updateAndDraw.
 */
class ParticleEffectManager private constructor(effect: ParticleEffect, initialCapacity: Int, max: Int) : ParticleEffectPool(effect, initialCapacity, max) {
    /**
     * Ordered array with an initial capacity of 16 and a PooledEffect component type. An ordered
     * removeIndex keeps the other effects in place, which the reverse walk in updateAndDraw
     * depends on.
     */
    val pooledEffects = Array<PooledEffect>(true, 16, PooledEffect::class.java)
    /**
     * Whatever arguments it gets, the public constructor gives the pool an initial capacity of 3
     * and a maximum of 12.
     */
    constructor(effect: ParticleEffect, initialCapacity: Int, max: Int, defaultsMask: Int) : this(effect, 3, 12)

    fun updateAndDraw(spriteBatch: SpriteBatch, delta: Float) {
        // Walks backwards so that removing the current effect at the end of an iteration cannot
        // skip the one that follows it.
        var i = pooledEffects.size - 1
        while (i >= 0) {
            val effect = pooledEffects.get(i)
            val emitters = effect.emitters
            val emitterCount = emitters.size
            run {
                var e = 0
                while (e < emitterCount) {
                    val emitter = emitters.get(e)
                    // The accumulator holds milliseconds. For example, delta 0.0166 s adds 16.6,
                    // so 16 whole ms are used below and 0.6 is carried over to the next frame.
                    emitter.accumulator += delta * 1000
                    // Under one whole millisecond, the emitter is skipped completely for this
                    // frame, including the particle ageing below. With a paused delta of 0 nothing
                    // advances, though drawing still happens.
                    if (emitter.accumulator < 1) {
                        ++e
                        continue
                    }
                    val deltaMillis = emitter.accumulator.toInt()
                    emitter.accumulator -= deltaMillis.toFloat()

                    // Until delayMillis has passed, the emitter neither emits nor advances its
                    // duration.
                    if (emitter.delayTimer < emitter.delayMillis) {
                        emitter.delayTimer += deltaMillis.toFloat()
                    } else {
                        var done = false
                        // The first update after the delay always spawns one particle, before any
                        // rate-based emission.
                        if (emitter.firstUpdate) {
                            emitter.firstUpdate = false
                            emitter.addParticle()
                        }
                        if (emitter.durationTimer < emitter.duration) {
                            emitter.durationTimer += deltaMillis.toFloat()
                        } else {
                            // A continuous emitter without allowCompletion loops by restarting.
                            // Any other emitter past its duration stops emitting, but its existing
                            // particles keep being updated below.
                            if (emitter.continuous && !emitter.allowCompletion) {
                                emitter.restart()
                            } else {
                                done = true
                            }
                        }
                        if (!done) {
                            emitter.emissionDelta += deltaMillis
                            // Particles per second, read from the emission curve at the fraction
                            // of the duration already elapsed.
                            var emissionTime = emitter.emissionLow + emitter.emissionDiff * emitter.emissionValue.getScale(emitter.durationTimer / emitter.duration)
                            if (emissionTime > 0) {
                                // Converted to milliseconds per particle; for example, 50 per
                                // second gives 20 ms.
                                emissionTime = 1000 / emissionTime
                                if (emitter.emissionDelta >= emissionTime) {
                                    // With emissionDelta 45 and emissionTime 20, two particles are
                                    // due, capped by the free slots (maxParticleCount minus
                                    // activeCount).
                                    var emitCount = Math.min((emitter.emissionDelta / emissionTime).toInt(), emitter.maxParticleCount - emitter.activeCount)
                                    emitter.emissionDelta = (emitter.emissionDelta - emitCount * emissionTime).toInt()
                                    // Continuing the example, 45 - 40 = 5 and 5 % 20 = 5. When the
                                    // cap cut emitCount short, the modulo throws away the
                                    // unspawned backlog instead of carrying it forward.
                                    emitter.emissionDelta = (emitter.emissionDelta % emissionTime).toInt()
                                    emitter.addParticles(emitCount)
                                }
                            }
                            // Tops the emitter up to minParticleCount whenever emission left it
                            // short.
                            if (emitter.activeCount < emitter.minParticleCount) emitter.addParticles(emitter.minParticleCount - emitter.activeCount)
                        }
                    }

                    val active = emitter.active
                    var activeCount = emitter.activeCount
                    val particles = emitter.particles
                    run {
                        var ii = 0
                        val nn = active.size
                        while (ii < nn) {
                            // updateParticle returns false for a particle that has ended; its slot
                            // is freed by clearing the active flag.
                            if (active[ii] && !emitter.updateParticle(particles[ii], delta, deltaMillis)) {
                                active[ii] = false
                                activeCount--
                            }
                            ++ii
                        }
                    }
                    // Writes the recounted total back so later emission and the completion check
                    // see how many particles are still alive.
                    emitter.setActiveCount(activeCount)
                    ++e
                }
            }
            run {
                var e = 0
                // An effect counts as complete only when every emitter can finish, is past its
                // delay and duration, and has no live particles. The first failing emitter ends
                // the scan.
                var complete = true
                val n = effect.emitters.size
                while (e < n) {
                    val emitter = effect.emitters.get(e)
                    if (emitter.continuous && !emitter.allowCompletion) {
                        complete = false
                        break
                    }
                    if (emitter.delayTimer < emitter.delayMillis) {
                        complete = false
                        break
                    }
                    if (emitter.durationTimer < emitter.duration) {
                        complete = false
                        break
                    }
                    if (emitter.activeCount != 0) {
                        complete = false
                        break
                    }
                    ++e
                }
                if (complete) {
                    // A complete effect goes back to the pool and is not drawn this frame.
                    free(effect)
                    pooledEffects.removeIndex(i)
                } else {
                    // draw every emitter of the effect
                    for (emitterIndex in 0 until effect.emitters.size) {
                        effect.emitters.get(emitterIndex).draw(spriteBatch)
                    }
                }
            }
            --i
        }

    }
}
