package com.melrifen.physics.levels

import com.badlogic.gdx.scenes.scene2d.Actor

/**
 * An overlay that closes itself, such as the pause panel or the more-games dialog. The back key
 * closes the first one on a stage, and the game opens its pause panel only while none shows.
 */
interface ActorHost {
    /**
     * The actor that takes the keyboard focus while this overlay shows; null for none.
     */
    fun getExtraActor(): Actor? = focusActor()

    /**
     * The same actor, under the name the pause panel gives it.
     */
    fun focusActor(): Actor? = null

    /**
     * Takes this overlay off the stage.
     */
    fun hide() {
        (this as Actor).remove()
    }
}
