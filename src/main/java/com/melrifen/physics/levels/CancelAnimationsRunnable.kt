/*
 * Action callback that sets the result overlay's cancelAnimations flag, which lets taps
 * fast-forward.
 */
package com.melrifen.physics.levels

class CancelAnimationsRunnable(private val screen: ResultScreen) : Runnable {
    override fun run() {
        screen.cancelAnimations = true
    }
}
