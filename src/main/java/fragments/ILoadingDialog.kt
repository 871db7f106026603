package fragments

/**
 * Callback Interface to Listen to an Event in the Activity
 */
interface ILoadingDialog {
    /**
     * Receives the mood data once the loader countdown reaches 100 %.
     */
    fun onFinish(any: Any?)
}
