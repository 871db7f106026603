/*
 * Carries the initial setup payload parsed from JSON: a token, an ads flag, the list of moods, a
 * share link and the push status.
 */
package connection.Responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import model.Mood

class ResponseInit{

    @SerializedName("token")
    @Expose
    var token: String? = null

    /**
     * Non-nullable with a default of 0, so this field is 0 whenever show_ads is absent.
     */
    @SerializedName("show_ads")
    @Expose
    var showAds: Int = 0

    @SerializedName("moods")
    @Expose
    var moods: List<Mood>? = null

    @SerializedName("share_link")
    @Expose
    var shareLink: String? = null

    @SerializedName("push_notification_status")
    @Expose
    var pushNotificationStatus: String? = null
}
