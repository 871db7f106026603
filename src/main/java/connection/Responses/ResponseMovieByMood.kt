/*
 * Maps a suggested movie for a mood, whether another suggestion is allowed, and the session id,
 * each from its snake_case JSON key.
 */
package connection.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import model.Movie

class ResponseMovieByMood{

    @SerializedName("movie")
    @Expose
    var movie: Movie? = null

    @SerializedName("allow_new_suggestion")
    @Expose
    var allowNewSuggestion: String? = null

    @SerializedName("user_session_id")
    @Expose
    var userSessionId: String? = null
}
