package com.melrifen.physics.bodies

import com.melrifen.physics.launcher.SoundEffect

/**
 * Plays [effect] with its volume and pitch scaled, as the bodies do when something hits them.
 */
fun SoundEffect.Companion.play(effect: SoundEffect, volumeScale: Float = 1f, pitchScale: Float = 1f) =
    effect.play(volumeScale, pitchScale)
