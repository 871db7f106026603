/*
 * Converts an answer to and from JSON with Gson, keyed by the serialized names.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Answer {

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("click_enable")
    @Expose
    var clickEnable: Boolean? = true

    fun toJSON(): String {
        return Gson().toJson(this)
    }

    fun String.toAnswer(): Answer? {
        return Gson().fromJson<Answer>(this, Answer::class.java)
    }
}
