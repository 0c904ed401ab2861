package app.share

/**
 * fail() is typed Unit, not Nothing, so code after a call still counts as reachable.
 */
class Placeholder {
    // Always throws; callers are not expected to reach this.
    fun fail() {
        throw NullPointerException()
    }
}
