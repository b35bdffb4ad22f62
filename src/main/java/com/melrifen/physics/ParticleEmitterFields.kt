/*
 * Reflection getters and setters for ParticleEmitter's private state and two private methods, all
 * looked up once when the file's top-level properties are first used. Writable properties let
 * outside code advance the emitter's clock and particles itself, while the read-only ones expose
 * the values it needs to do so.
 */
package com.melrifen.physics

import com.badlogic.gdx.graphics.g2d.ParticleEmitter
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.Particle
import com.badlogic.gdx.graphics.g2d.ParticleEmitter.ScaledNumericValue
import java.lang.reflect.Field
import java.lang.reflect.Method

/*
 * ParticleEffectManager.updateAndDraw steps 2D emitters itself and Star moves them with their live
 * particles, both through the emitter's own state, which libGDX keeps private. These extensions
 * reach that state by reflection, under the fields' own names where no public getter of the
 * emitter already takes the name (delay, emission, activeCount, x and y: see the functions below).
 */

private fun emitterField(name: String): Field =
    ParticleEmitter::class.java.getDeclaredField(name).apply { isAccessible = true }

/**
 * Each accessor call must match the Java type of its field (getFloat on a float, getInt on an
 * int), or reflection throws.
 */
private val accumulatorField = emitterField("accumulator")
private val delayField = emitterField("delay")
private val delayTimerField = emitterField("delayTimer")
private val firstUpdateField = emitterField("firstUpdate")
private val continuousField = emitterField("continuous")
private val allowCompletionField = emitterField("allowCompletion")
private val emissionField = emitterField("emission")
private val emissionDiffField = emitterField("emissionDiff")
private val emissionDeltaField = emitterField("emissionDelta")
private val emissionValueField = emitterField("emissionValue")
private val activeCountField = emitterField("activeCount")
private val activeField = emitterField("active")
private val particlesField = emitterField("particles")
private val attachedField = emitterField("attached")
private val xField = emitterField("x")
private val yField = emitterField("y")

/**
 * restart takes no arguments.
 */
private val restartMethod: Method =
    ParticleEmitter::class.java.getDeclaredMethod("restart").apply { isAccessible = true }
/**
 * The argument types must be the primitive float and int classes to match the Java signature;
 * boxed types would not be found.
 */
private val updateParticleMethod: Method = ParticleEmitter::class.java.getDeclaredMethod(
    "updateParticle", Particle::class.java, Float::class.javaPrimitiveType, Int::class.javaPrimitiveType
).apply { isAccessible = true }

/** Milliseconds not yet consumed by an update; whole ones are used, the fraction carries over. */
internal var ParticleEmitter.accumulator: Float
    get() = accumulatorField.getFloat(this)
    set(value) = accumulatorField.setFloat(this, value)

/** The start delay in milliseconds picked at start (the public `delay` is its ranged value). */
internal val ParticleEmitter.delayMillis: Float
    get() = delayField.getFloat(this)

/**
 * delayTimer, firstUpdate and emissionDelta are writable like accumulator; the fields below them
 * are read-only.
 */
internal var ParticleEmitter.delayTimer: Float
    get() = delayTimerField.getFloat(this)
    set(value) = delayTimerField.setFloat(this, value)

internal var ParticleEmitter.firstUpdate: Boolean
    get() = firstUpdateField.getBoolean(this)
    set(value) = firstUpdateField.setBoolean(this, value)

internal val ParticleEmitter.continuous: Boolean
    get() = continuousField.getBoolean(this)

internal val ParticleEmitter.allowCompletion: Boolean
    get() = allowCompletionField.getBoolean(this)

/** The low emission rate per second picked at start (the public `emission` is its scaled value). */
internal val ParticleEmitter.emissionLow: Int
    get() = emissionField.getInt(this)

internal val ParticleEmitter.emissionDiff: Int
    get() = emissionDiffField.getInt(this)

internal var ParticleEmitter.emissionDelta: Int
    get() = emissionDeltaField.getInt(this)
    set(value) = emissionDeltaField.setInt(this, value)

/**
 * The cast holds because the field is declared as a ScaledNumericValue.
 */
internal val ParticleEmitter.emissionValue: ScaledNumericValue
    get() = emissionValueField.get(this) as ScaledNumericValue

/** Writes the live particle count, which the public getter only reads. */
internal fun ParticleEmitter.setActiveCount(count: Int) = activeCountField.setInt(this, count)

/** One flag per particle slot: true while the slot holds a live particle. */
internal val ParticleEmitter.active: BooleanArray
    get() = activeField.get(this) as BooleanArray

/**
 * Returns the emitter's own array, not a copy, so writes to its elements reach the emitter; it
 * lines up slot by slot with active.
 */
@Suppress("UNCHECKED_CAST")
internal val ParticleEmitter.particles: Array<Particle>
    get() = particlesField.get(this) as Array<Particle>

internal val ParticleEmitter.attached: Boolean
    get() = attachedField.getBoolean(this)

/** Moves the emitter without moving its live particles (setPosition moves attached ones too). */
internal fun ParticleEmitter.setX(x: Float) = xField.setFloat(this, x)

/**
 * Same as setX, for y.
 */
internal fun ParticleEmitter.setY(y: Float) = yField.setFloat(this, y)

/** Starts the emitter's duration over, as a continuous emitter does when its duration runs out. */
internal fun ParticleEmitter.restart() {
    // Any exception inside restart comes out wrapped in InvocationTargetException.
    restartMethod.invoke(this)
}

/** Advances one particle; false when its life is over and its slot is free again. */
internal fun ParticleEmitter.updateParticle(particle: Particle, delta: Float, deltaMillis: Int): Boolean =
    updateParticleMethod.invoke(this, particle, delta, deltaMillis) as Boolean
