/*
 * Completion listener where onFinish receives an untyped result and onError carries no details.
 */
package connection

interface RetrofitCompletionListener {
    fun onFinish(result: Any?)
    fun onError()
}
