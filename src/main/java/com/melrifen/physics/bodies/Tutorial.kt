package com.melrifen.physics.bodies

/**
 * The tutorial objects (hand, picture, text) as the input tools name them: an [AnimatedObject],
 * whose action a long press runs.
 */
typealias Tutorial = AnimatedObject
