package com.melrifen.physics.launcher

enum class Badge {
    ThreeStars,
    Rookie,
    Apprentice,
    Adept,
    Bouncy;

    /**
     * Starts empty; the platform's game services assign it.
     */
    var id: String = ""

    internal fun setId(id: String) {
        this.id = id
    }
}
