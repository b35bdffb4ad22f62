/*
 * Ring buffer of 120 frame times, plus next slot, peak and average, kept by Hud.
 */
package com.melrifen.physics.launcher

internal class FrameHistory {
    val samples = FloatArray(120)
    var index = 0
    var peak = 0f
    var average = 0f
}
