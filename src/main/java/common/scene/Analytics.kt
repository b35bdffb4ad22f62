package common.scene

/**
 * Records what the player does. The default does nothing; platforms extend it to send the events
 * to their analytics service.
 */
open class Analytics {
    /**
     * A screen or level was shown: its name and the kind of screen.
     */
    open fun logEvent(screenName: String, screenClass: String?) {}

    /**
     * A level was completed for the first time, with the stars earned.
     */
    open fun logLevelCompleted(level: Int, stars: Int) {}

    /**
     * A level was completed for the first time or with more stars: the attempts it took, the stars
     * and the level's stored time.
     */
    open fun logLevelImproved(level: Int, attempts: Int, stars: Int, time: Float) {}

    /**
     * The score of a finished level.
     */
    open fun logScore(score: Int, level: Int) {}
}
