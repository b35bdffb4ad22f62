package com.melrifen.physics.launcher

import com.badlogic.gdx.audio.Sound
import common.assets.AssetProvider

enum class SoundEffect {
    success,
    hit_wood,
    hit,
    swoosh,
    bonus,
    complete,
    ;
    /**
     * With no asset assigned, play does nothing and returns null.
     */
    var sound : AssetProvider<out Sound>? = null
    /**
     * Plays the sound when it is loaded and sound is enabled in the settings.
     */
    fun play(volume:Float = 1f, pitch: Float = 1f):AssetProvider<out Sound>? {
        // The asset is returned even when nothing plays because it is not loaded yet or sound is
        // off.
        return sound?.also {
            if (it.isLoaded()) {
                if (PhysicsGame.preferences.isSound) {
                    it.get().play(volume, pitch, 0f)
                }
            }
        }
    }

    companion object
}
