package com.melrifen.physics.launcher

import com.badlogic.gdx.a.c_2
import core.assets.LoadableAsset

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
    var sound : LoadableAsset<out c_2>? = null
    /**
     * Plays the sound when it is loaded and sound is enabled in the settings.
     */
    fun play(volume:Float = 1f, pitch: Float = 1f):LoadableAsset<out c_2>? {
        // The asset is returned even when nothing plays because it is not loaded yet or sound is
        // off.
        return sound?.also {
            if (it.isLoaded()) {
                if (PhysicsGame.preferences.isSound) {
                    it.get().a(volume, pitch, 0f)
                }
            }
        }
    }

    companion object
}
