/*
 * Holds the level count that Level reads from the info JSON.
 */
package com.melrifen.physics

class LevelInfo {
    var count = 0
}
