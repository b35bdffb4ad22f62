/*
 * Opens the game in a 1280 by 720 window through the LWJGL3 backend, with the platform's debug
 * flag turned on before Launcher receives it.
 */
package com.melrifen.physics

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.melrifen.physics.launcher.Launcher
import com.melrifen.physics.launcher.Platform

/**
 * Desktop start: the development build of the game, in a window.
 */
fun main() {
    Lwjgl3Application(Launcher(Platform().apply { isDebug = true }), Lwjgl3ApplicationConfiguration().apply {
        setTitle("Magic Hat")
        setWindowedMode(1280, 720)
    })
}
