/*
 * Converts a stream's logo, name and url to and from JSON with Gson.
 */
package model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Stream {

    @SerializedName("logo")
    @Expose
    var logo: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null

    fun toJSON(): String {
        return Gson().toJson(this)
    }

    /**
     * Needs a Stream receiver in scope, yet returns a new Stream parsed from the string.
     */
    fun String.toStream(): Stream? {
        return Gson().fromJson<Stream>(this, Stream::class.java)
    }
}
