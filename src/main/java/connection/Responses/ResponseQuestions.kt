/*
 * Wraps the question list under the JSON key questions; it stays null when that key is absent.
 */
package connection.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import model.Question

class ResponseQuestions{

    @SerializedName("questions")
    @Expose
    var questions: List<Question>? = null

}
