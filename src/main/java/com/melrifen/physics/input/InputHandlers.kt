/*
 * Creates one instance of each touch tool for a game screen, so the tools reach each other through
 * these shared fields.
 */
package com.melrifen.physics.input

import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.levels.DeleteTool

/** Holds the touch handlers of a game */
class InputHandlers(game: PhysicsGameScreen) {
    val selectionHandler = TapTool(game)

    /**
     * The only var here, so the pull tool instance can be swapped.
     */
    internal var impulseHandler = PullTool(game)

    val removeHandler = RemoveTool(game)

    /** Controller for selection and move/resize */
    internal val dragController = DragController(game)

    internal val moveHandler = DragTool(game)

    internal val rotateHandler = RotateTool(game)

    internal val resizeHandler = ResizeTool(game)

    internal val scaleHandler = ScaleTool(game)

    internal val longPressHandler = DeleteTool(game)
}
