/*
 * Declares an empty singleton object with no members.
 */
package com.melrifen.physics

object Util {
}
