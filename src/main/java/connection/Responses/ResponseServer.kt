/*
 * A generic envelope for server replies, holding a status code, a message, typed data and debug
 * info, which can be written back to JSON.
 */
package connection.Responses

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseServer<T>(){

    /**
     * Gson leaves absent fields at the values the no-arg constructor sets, so 400 and Default
     * error remain when the reply omits these keys.
     */
    @SerializedName("statusCode")
    @Expose
    var statusCode: Int = 400

    @SerializedName("message")
    @Expose
    var message: String? = "Default error"

    @SerializedName("data")
    @Expose
    var data: T? = null

    @SerializedName("debug")
    @Expose
    var debug: Any? = null

    fun toJSON(): String {
        return Gson().toJson(this)
    }

}
