/*
 * Holds a user's session mood data, mapped from snake_case JSON keys, and converts it to and from
 * JSON text with Gson.
 */
package connection.Responses

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import model.Mood

class ResponseGetMood{

    @SerializedName("user_session_id")
    @Expose
    var userSessionId: Int? = null

    @SerializedName("mood")
    @Expose
    var mood: Mood? = null

    @SerializedName("main_mood")
    @Expose
    var mainMood: String? = null

    @SerializedName("percentage")
    @Expose
    var percentage: Int? = null


    fun toJSON(): String {
        return Gson().toJson(this)
    }

    /**
     * A member extension, so it can be called only where a ResponseGetMood receiver is in scope;
     * it parses the string into a new instance.
     */
    fun String.toResponseGetMood(): ResponseGetMood {
        return Gson().fromJson(this, ResponseGetMood::class.java)
    }
}
