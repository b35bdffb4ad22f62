/*
 * Adds pause, restart and back-to-menu calls to the game screen. Each one first clears the paused
 * state through updatePaused, so the game never stays paused after leaving it.
 */
package com.melrifen.physics.levels

import com.melrifen.physics.PhysicsGameScreen

/**
 * Setting it pauses or resumes the game; the pause button shows only while the game runs.
 */
var PhysicsGameScreen.isPaused: Boolean
    get() = paused
    set(value) = updatePaused(value)

/**
 * Resumes the game and starts the level again; with full set every body is built anew.
 */
fun PhysicsGameScreen.restartLevel(full: Boolean) {
    // The game is resumed before reset, so the restarted level does not begin paused.
    updatePaused(false)
    reset(full)
}

/**
 * Resumes the game and goes back to the screen it was opened from, the level select, which it
 * returns (null when the game was opened from another screen).
 */
fun PhysicsGameScreen.openMenu(): LevelSelectScreen? {
    updatePaused(false)
    // A safe cast, so any other previous screen gives null instead of throwing.
    return goBack() as? LevelSelectScreen
}

/**
 * Same as openMenu, with the returned screen dropped.
 */
fun PhysicsGameScreen.showLevelSelect() {
    openMenu()
}
