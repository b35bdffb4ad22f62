/*
 * A map from int keys to LevelData, defaulting to a capacity of 51.
 */
package com.melrifen.physics

import com.badlogic.gdx.utils.IntMap

class ElementPool(capacity: Int = 51) : IntMap<LevelData>(capacity)
