/*
 * Converts a genre's id and name to and from JSON with Gson.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Genre {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    fun toJSON(): String {
        return Gson().toJson(this)
    }

    /**
     * Member extension: callable only where a Genre instance is in scope.
     */
    fun String.toGenre(): Genre? {
        return Gson().fromJson<Genre>(this, Genre::class.java)
    }
}
