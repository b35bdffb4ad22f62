package com.melrifen.physics.levels

/**
 * The pause panel, filled in for the current level and with its entry animation started; the
 * caller puts it on the stage.
 */
fun LevelSelectPanel.pauseMenu(): LevelSelectPanel = update()
