package com.melrifen.physics.launcher

enum class Badge {
    ThreeStars,
    Rookie,
    Apprentice,
    Adept,
    Bouncy;

    /**
     * Starts empty and can only be assigned through setId, from within this module.
     */
    var id: String = ""
        private set

    internal fun setId(id: String) {
        this.id = id
    }
}
