package helper

/**
 * Both write methods discard their input, so nothing is logged.
 */
object LogHelper {
    var APP_TAG = "Log_App"

    // logging is disabled
    fun write(tag: String, str: String) {
    }

    // logging is disabled
    fun write(str: String) {
    }
}
