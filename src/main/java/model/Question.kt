/*
 * Converts a question and its answer list to and from JSON with Gson.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Question {

    /**
     * Each element is built as an Answer, so missing click_enable in any answer stays true.
     */
    @SerializedName("answers")
    @Expose
    var answers: List<Answer>? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    fun toJSON(): String {
        return Gson().toJson(this)
    }

    fun String.toQuestion(): Question? {
        return Gson().fromJson<Question>(this, Question::class.java)
    }
}
