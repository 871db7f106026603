/*
 * Wraps every request sent through an OkHttp chain: it sets the given headers, forwards the
 * request, and logs the URL and status code. Successful bodies are decrypted with AES and passed
 * on as plain text, while failed responses get their body swapped for a default ResponseServer
 * JSON.
 */
package connection

import connection.Responses.ResponseServer
import helper.LogHelper
import okhttp3.Interceptor
import okhttp3.ResponseBody
import security.AES
import security.Encryption
import utils.isJSONValid
import java.io.IOException

/*This is common method to add headers and decrypt response from server*/

internal class AddHeadersInterceptor(val headers: Map<String, String>) : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): okhttp3.Response {
        var request = chain?.request()
        val builder = request?.newBuilder()
        for (header in headers.keys)
            // header() replaces any value already set under the same name, so these map entries
            // win over headers set by the caller.
            builder?.header(header, headers[header])

        request = builder?.method(request!!.method(), request.body())?.build()

        val originalResponse = chain?.proceed(request)!!
        val url = request?.url()?.url()
        LogHelper.write("-- http link --", url.toString())
        LogHelper.write("-- http code --", originalResponse.code().toString())

        return if (originalResponse.isSuccessful) {

            // string() consumes the body stream, so the response must be rebuilt with a new body
            // below.
            val bodyValue = originalResponse.body()?.string()
            // try the public key first, fall back to the secret key
            var strResponse: String? = AES.decrypt(bodyValue, Encryption.pk())
            if (!isJSONValid(strResponse!!)) {
                strResponse = AES.decrypt(bodyValue, Encryption.sk())
            }
            LogHelper.write("-- response decrypt --", strResponse!!)
            originalResponse.newBuilder()
                .body(ResponseBody.create(originalResponse.body()?.contentType(), strResponse))
                .build()

        } else {
            val errorBody: ResponseServer<Any> = ResponseServer<Any>()

            /* unsuccessful response: replace its body with a default ResponseServer JSON */
            val errorResponse = originalResponse.newBuilder()
                .body(
                    ResponseBody.create
                        (originalResponse.body()?.contentType(), errorBody.toJSON())
                )
                .build()
            // The original body is closed here because the rebuilt response no longer refers to
            // it.
            originalResponse.body()?.close()

            errorResponse
        }

    }

}
