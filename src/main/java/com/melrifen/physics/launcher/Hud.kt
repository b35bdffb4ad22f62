/*
 * Draws a performance overlay in the bottom-right corner of its parent. On every act it stores the
 * last render time from PhysicsGame.lastFrameNanos in a 120-slot ring buffer and rescans the whole
 * buffer for average and peak. It then writes frames per second, GL call count, average and peak
 * milliseconds into four labels. The profiler is reset after each read, so the call count covers
 * only the time since the previous act.
 */
package com.melrifen.physics.launcher

import app.timeline.ActionUtils
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.profiling.GLProfiler
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.StringBuilder
import ktx.scene2d.KTable
import ui.widgets.SkinHolder
import ui.widgets.fillParent

class Hud(skin: Skin = SkinHolder.skin) : Table(skin), KTable {

    init {
        align(Align.bottomRight)
        defaults().pad(2f)
        fillParent = true
        defaults().pad(4f)
    }

    // GL profiler, switched on right away
    private val profiler = GLProfiler(Gdx.graphics).also {
        it.enable()
    }
    /**
     * storeActor adds each label to this table as it is created, so the cell order follows
     * declaration order: average, peak, calls, fps.
     */
    private val averageLabel = ActionUtils.fontColor(ActionUtils.scaleToThird(
            Label("", SkinHolder.skin, "default").also { storeActor(it) }, 3), Color.GRAY)
    private val peakLabel = ActionUtils.fontColor(ActionUtils.scaleToThird(
            Label("", SkinHolder.skin, "default").also { storeActor(it) }, 3), Color.RED)
    private val callsLabel = ActionUtils.fontColor(ActionUtils.scaleToThird(
            Label("", SkinHolder.skin, "default").also { storeActor(it) }, 3), Color.GREEN)
    private val fpsLabel = ActionUtils.fontColor(ActionUtils.scaleToThird(
            Label("", SkinHolder.skin, "default").also { storeActor(it) }, 3), Color.CYAN)
    private val history = FrameHistory()
    /**
     * One builder backs both formatters, so each result must reach setText before the next format
     * call overwrites it.
     */
    private val builder = StringBuilder()

    private fun formatMillis(f: Float): StringBuilder {
        builder.setLength(0)
        val i = f.toInt()
        // Truncates to one decimal: 16.67 gives integer 16 and fraction digit (0.67 × 10) → 6, so
        // "16.6".
        builder.append(i, 0).append('.').append((f - i).times(10f).toInt(), 1)
        return builder
    }

    private fun formatInt(i: Int): StringBuilder {
        builder.setLength(0)
        builder.append(i, 0)
        return builder
    }

    override fun act(delta: Float) {
        val frameTime = PhysicsGame.lastFrameNanos / 1_000_000f
        history.samples[history.index++] = frameTime
        if (history.index == history.samples.size) {
            history.index = 0
        }
        // Slots not yet written still hold zero, so during the first 120 frames the average reads
        // low.
        history.peak = 0f
        history.average = 0f
        for (sample in history.samples) {
            history.average += sample
            if (sample > history.peak) {
                history.peak = sample
            }
        }
        history.average /= history.samples.size

        fpsLabel.setText(formatInt(Gdx.graphics.framesPerSecond))
        callsLabel.setText(formatInt(profiler.calls))
        averageLabel.setText(formatMillis(history.average))
        peakLabel.setText(formatMillis(history.peak))

        profiler.reset()
        super.act(delta)
    }
}
