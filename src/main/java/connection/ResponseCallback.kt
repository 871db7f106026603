/*
 * Callback pair for success or failure, each taking an optional untyped result.
 */
package connection

interface ResponseCallback {
    fun onSuccess(result: Any? = null)
    fun onFailure(result: Any? = null)
}
