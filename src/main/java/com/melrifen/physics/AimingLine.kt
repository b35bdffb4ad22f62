/*
 * Keeps the last aim (anchor, pull point, launch velocity) and draws it on demand with one reused
 * 1x1 sprite: first a translucent band for the pull, then a fading trail of predicted positions.
 * setLine and copyFrom replace the aim and cancel any fade, fadeOut starts a clock that draw
 * advances, and draw clears the line once the clock runs out.
 */
package com.melrifen.physics

import app.timeline.ActionUtils
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Vector2

/**
 * The aiming line in world units: a band from the pull point to the anchor the pull is measured
 * from, and dots along the path that a ball launched at the pull point with the given velocity
 * takes under gravity. The screen keeps a black one that follows the finger and a white one that
 * keeps the last shot; [fadeOut] fades a line out.
 */
class AimingLine(private val color: Color) {
    /**
     * One sprite serves both the band and the dots, so each draw sets size, origin, rotation,
     * position and colour again before use.
     */
    private val sprite = ActionUtils.sprite("solid", 1f, 1f, color)
    private val anchor = Vector2()
    private val pullPoint = Vector2()
    private val velocity = Vector2()
    private val point = Vector2()
    /**
     * Nothing is drawn while false.
     */
    private var shown = false

    /** Seconds since [fadeOut], or -1 while the line is not fading. */
    private var fadeTime = -1f

    /** Shows the line from [anchor] to [pullPoint] and the path of a launch at [velocity]. */
    fun setLine(anchor: Vector2, pullPoint: Vector2, velocity: Vector2) {
        this.anchor.set(anchor)
        this.pullPoint.set(pullPoint)
        this.velocity.set(velocity)
        shown = true
        // A new aim cancels a running fade.
        fadeTime = -1f
    }

    /** Shows what [other] shows, fully opaque, in this line's colour. */
    fun copyFrom(other: AimingLine) {
        anchor.set(other.anchor)
        pullPoint.set(other.pullPoint)
        velocity.set(other.velocity)
        shown = other.shown
        // The copy keeps this line's own colour; only the aim and its shown state are taken over.
        fadeTime = -1f
    }

    fun clear() {
        shown = false
        fadeTime = -1f
    }

    /** Fades the line out over [FADE_TIME] seconds, after which it is cleared. */
    fun fadeOut() {
        // A hidden line has nothing to fade, so it stays hidden.
        if (shown) fadeTime = 0f
    }

    fun draw(batch: Batch) {
        if (!shown) return
        var alpha = 1f
        if (fadeTime >= 0f) {
            // The fade clock runs on the frame's delta inside draw, so it only advances while the
            // line is being drawn.
            fadeTime += Gdx.graphics.deltaTime
            if (fadeTime >= FADE_TIME) {
                clear()
                return
            }
            // Example: 0.25 s into a 1 s fade gives alpha 0.75.
            alpha = 1f - fadeTime / FADE_TIME
        }

        // the pull, from the pull point to the anchor
        point.set(anchor).sub(pullPoint)
        // The band is drawn at half the line's alpha.
        sprite.setColor(color.r, color.g, color.b, color.a * alpha * 0.5f)
        sprite.setSize(point.len(), BAND_WIDTH)
        // The origin sits at the left middle, so the band rotates about the pull point, and the y
        // offset centres it on the line.
        sprite.setOrigin(0f, BAND_WIDTH / 2f)
        sprite.setPosition(pullPoint.x, pullPoint.y - BAND_WIDTH / 2f)
        // The band's length and angle are those of the vector from the pull point to the anchor.
        sprite.setRotation(point.angleDeg())
        sprite.draw(batch)

        // the path: p(t) = pullPoint + velocity·t + gravity·t²/2, with dots shrinking and fading
        sprite.setRotation(45f)
        for (i in 1..DOTS) {
            // Example: dot 10 is 0.4 s into the flight, falling 9.81 x 0.16 / 2 = 0.78 below the
            // straight path, with size 0.15 and alpha factor 0.65; dot 20 is at 0.8 s with size
            // 0.1 and factor 0.3.
            val t = i * DOT_TIME
            val fraction = i.toFloat() / DOTS
            point.set(pullPoint.x + velocity.x * t, pullPoint.y + velocity.y * t - GRAVITY * t * t / 2f)
            val size = DOT_SIZE * (1f - 0.5f * fraction)
            sprite.setSize(size, size)
            sprite.setOriginCenter()
            sprite.setCenter(point.x, point.y)
            sprite.setColor(color.r, color.g, color.b, color.a * alpha * (1f - 0.7f * fraction))
            sprite.draw(batch)
        }
    }

    companion object {
        const val FADE_TIME = 1f
        const val BAND_WIDTH = 0.06f
        const val DOTS = 20
        /** Flight time between two dots, in seconds. */
        const val DOT_TIME = 0.04f
        const val DOT_SIZE = 0.2f
        /** The world's gravity, 9.81 downward. */
        const val GRAVITY = 9.81f
    }
}
