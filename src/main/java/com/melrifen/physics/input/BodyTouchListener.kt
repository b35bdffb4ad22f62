package com.melrifen.physics.input

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body

/**
 * Marks the level editor's touch handlers, which work on a body. While one of them is the game's
 * state, the screen draws the editor cursor.
 */
interface BodyTouchListener {
    /**
     * Hands [body], touched at [touch], to this handler, which becomes the game's state, and
     * returns the handler now in charge.
     */
    fun attachBody(touch: Vector2, body: Body?): TouchHandler
}
