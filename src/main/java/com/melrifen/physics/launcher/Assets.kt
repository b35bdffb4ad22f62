/*
 * Queues every game asset on construction: one sound per SoundEffect constant, the UI atlas, a
 * font and a 2D particle effect read from that atlas, two 3D particle effects, and seven models.
 * Each public value is read through an AssetProvider built from this manager and that asset's
 * descriptor. Kotlin runs the init block and the property initializers in declaration order, so
 * each parameter object must stay above the delegates that pass it. On dispose the manager unloads
 * its assets, then the particle pools are emptied and the sound links are dropped.
 */
package com.melrifen.physics.launcher

import com.melrifen.physics.EffectPool
import com.melrifen.physics.ParticleManager
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.BitmapFontLoader
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect as ParticleEffect3D
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader.ParticleEffectLoadParameter
import com.badlogic.gdx.graphics.g3d.particles.ParticleShader
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch
import com.badlogic.gdx.graphics.g3d.particles.batches.ParticleBatch
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Logger
import common.assets.AssetProvider
import common.assets.getValue

class Assets : AssetManager() {

    init {
        logger = Logger("Assets", Logger.DEBUG)
        SoundEffect.values().forEach {
            // The path comes from the constant's name, so a constant named Foo needs the file
            // sounds/Foo.mp3; no load parameters are given.
            val descriptor = AssetDescriptor("sounds/${it.name}.mp3", Sound::class.java, null)
            load(descriptor)
            // The provider is stored on the enum constant itself, so each new Assets instance
            // overwrites the provider left by an earlier one.
            it.sound = AssetProvider(this, descriptor)
        }
    }

    /**
     * Shared by the font and the 2D particle parameters, so both resolve their images from this
     * one atlas, which is also queued below.
     */
    private val atlasPath = "packs/ui.atlas"

    private val fontParams = BitmapFontLoader.BitmapFontParameter().also {
        it.atlasName = atlasPath
    }

    /**
     * Two batches: point sprites, and screen-aligned billboards drawn on the CPU with room for 100
     * particles, additive blending and no depth-test attribute.
     */
    val particleSystem = ParticleManager(Array(arrayOf<ParticleBatch<*>>(
            PointSpriteParticleBatch()
            ,BillboardParticleBatch(ParticleShader.AlignMode.Screen, false, 100,
                    // GL_SRC_ALPHA, GL_ONE
                    BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE), null)
    )))

    private val atlasParams = ParticleEffectLoader.ParticleEffectParameter().also {
        it.atlasFile = atlasPath
    }

    /**
     * The particle system and the assets, under the names the game reads them by.
     */
    val particleManager: ParticleManager
        get() = particleSystem
    val particleEffect get() = stars
    val bumperModel get() = hat
    val ballModel get() = ball
    val woodModel get() = beam
    val cubeModel get() = cube
    val floorModel get() = floor
    val whirligigModel get() = teleport

    /**
     * Hands the particle system's batches to the 3D loader so the loaded .pfx effects are tied to
     * these batches; it has to be declared after particleSystem and before magic and teleportOut.
     */
    private val particleLoadParams = ParticleEffectLoadParameter(
            particleSystem.batches)


    val atlas by AssetDescriptor(atlasPath, TextureAtlas::class.java, null).let {
        load(it)
        AssetProvider(this, it)
    }
    val font by AssetDescriptor("fonts/ui.fnt", BitmapFont::class.java, fontParams).let {
        load(it)
        AssetProvider(this, it)
    }
    val stars by AssetDescriptor("particles/stars.p", ParticleEffect::class.java, atlasParams).let {
        load(it)
        AssetProvider(this, it)
    }

    val magic by AssetDescriptor("particles/confetti-pointsprite.pfx",
            ParticleEffect3D::class.java, particleLoadParams).let {
        load(it)
        AssetProvider(this, it)
    }

    val teleportOut by AssetDescriptor("particles/teleport-out.pfx",
            ParticleEffect3D::class.java, particleLoadParams).let {
        load(it)
        AssetProvider(this, it)
    }

    val hat by AssetDescriptor("models/hat.g3db", Model::class.java, null).let {
        load(it)
        AssetProvider(this, it)
    }
    val ball by AssetDescriptor("models/ball.g3db", Model::class.java, null).let {
        load(it)
        AssetProvider(this, it)
    }
    val beam by AssetDescriptor("models/beam.g3db", Model::class.java, null).let {
        load(it)
        AssetProvider(this, it)
    }
    val cube by AssetDescriptor("models/cube.g3db", Model::class.java, null).let {
        load(it)
        AssetProvider(this, it)
    }
    val floor by AssetDescriptor("models/floor.g3db", Model::class.java, null).let {
        load(it)
        AssetProvider(this, it)
    }
    private val star by AssetDescriptor("models/star.g3db", Model::class.java, null).let {
        load(it)
        AssetProvider(this, it)
    }
    val teleport by AssetDescriptor("models/teleport.g3db", Model::class.java, null).let {
        load(it)
        AssetProvider(this, it)
    }

    /**
     * Every effect's pool frees its active effects and is cleared, then the effect is disposed.
     * Clearing the sounds keeps the enum from holding providers bound to this disposed
     * manager.
     */
    override fun dispose() {
        super.dispose()
        particleSystem.effects.forEach { entry ->
            val pool = entry.value
            pool.active.forEach {
                pool.free(it)
            }
            pool.clear()
            entry.key.dispose()
        }
        SoundEffect.values().forEach { it.sound = null }
    }

}
