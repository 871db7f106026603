/*
 * Maps a suggested movie and the allow_new_suggestion flag, which is kept as a string, from JSON.
 */
package connection.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import model.Movie

class ResponseSuggestedMovie(){

    @SerializedName("movie")
    @Expose
    var movie: Movie? = null

    @SerializedName("allow_new_suggestion")
    @Expose
    var allowNewSuggestion: String? = null

}
