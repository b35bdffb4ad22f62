/*
 * Immutable record of one listed app: its name, image key, description and store address.
 */
package com.melrifen.physics.launcher

data class AppData(
        val name: String,
        val image: String,
        val description: String,
        val url: String
)
