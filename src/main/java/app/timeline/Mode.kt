/*
 * Two-value switch between sequential and simultaneous child layout.
 */
package app.timeline

/** How a Timeline lays out its children: one after another, or all at once. */
enum class Mode {
    SEQUENCE,
    PARALLEL
}
