/*
 * Converts a mood's id and name to and from JSON with Gson.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Mood {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    fun toJSON(): String {
        return Gson().toJson(this)
    }

    fun String.toMood(): Mood? {
        return Gson().fromJson<Mood>(this, Mood::class.java)
    }
}
