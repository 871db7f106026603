/*
 * Converts a movie and its nested genres, mood and streams to and from JSON in one Gson pass, with
 * each nested object mapped through its own serialized names. Ratings, votes, runtime and year
 * stay as strings, so no numeric parsing happens here.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Movie {

    @SerializedName("actors")
    @Expose
    var actors: String? = null

    @SerializedName("bookmarkId")
    @Expose
    var bookmarkId: String? = null

    @SerializedName("director")
    @Expose
    var director: String? = null

    /**
     * Gson fills this from a JSON array of genre objects; an absent key leaves null, not an empty
     * list.
     */
    @SerializedName("genres")
    @Expose
    var genres: List<Genre>? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("imdb_rating")
    @Expose
    var imdbRating: String? = null

    @SerializedName("imdb_votes")
    @Expose
    var imdbVotes: String? = null

    @SerializedName("main_mood_name")
    @Expose
    var mainMoodName: String? = null

    @SerializedName("mood")
    @Expose
    var mood: Mood? = null

    @SerializedName("plot")
    @Expose
    var plot: String? = null

    @SerializedName("poster")
    @Expose
    var poster: String? = null

    @SerializedName("rated")
    @Expose
    var rated: String? = null

    @SerializedName("runtime")
    @Expose
    var runtime: String? = null

    @SerializedName("shareLink")
    @Expose
    var shareLink: String? = null

    @SerializedName("streams")
    @Expose
    var streams: List<Stream>? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("trailer")
    @Expose
    var trailer: String? = null

    @SerializedName("year")
    @Expose
    var year: String? = null

    fun toJSON(): String {
        return Gson().toJson(this)
    }

    /**
     * Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
     */
    fun String.toMovie(): Movie? {
        return Gson().fromJson<Movie>(this, Movie::class.java)
    }
}
