/*
 * Action callback that sets the result overlay's animationsDone flag when run.
 */
package com.melrifen.physics.levels

class AnimationsDoneRunnable(private val screen: ResultScreen) : Runnable {
    override fun run() {
        screen.animationsDone = true
    }
}
