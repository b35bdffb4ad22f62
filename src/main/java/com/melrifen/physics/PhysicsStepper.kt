/*
 * Fixed-rate Box2D driver: one stepper per world keeps the leftover time between calls, so step is
 * called once per frame with that frame's delta.
 */
package com.melrifen.physics

import com.badlogic.gdx.physics.box2d.World

/**
 * Steps the world in fixed steps of 1/60 s, as many as the frame time covers. The time left over
 * carries into the next frame; a frame longer than [MAX_STEPS] steps is cut short, so a stall does
 * not make the world race to catch up.
 */
class PhysicsStepper {
    private var accumulator = 0f

    fun step(world: World, delta: Float) {
        // Example: a delta of 0.04 runs 2 steps and keeps about 0.0067; a 1 s stall is capped at
        // 5/60 s, or 5 steps.
        accumulator += Math.min(delta, MAX_STEPS * TIME_STEP)
        while (accumulator >= TIME_STEP) {
            world.step(TIME_STEP, VELOCITY_ITERATIONS, POSITION_ITERATIONS)
            accumulator -= TIME_STEP
        }
    }

    companion object {
        const val TIME_STEP = 1f / 60f
        const val MAX_STEPS = 5
        const val VELOCITY_ITERATIONS = 6
        const val POSITION_ITERATIONS = 2
    }
}
