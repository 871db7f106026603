/*
 * Turns Firebase Cloud Messaging pushes into system notifications. The push data carries a JSON
 * string under "message", whose "aps" object holds the alert text, an optional image URL, a type
 * and an object id. onMessageReceived parses that payload and picks a builder based on whether
 * "image" is present. The text path uses a big-text style. The image path first downloads the
 * picture with getBitmapFromUrl, then shows it as a big picture. Both paths post to
 * ANDROID_CHANNEL_ID and open SplashScreenActivity on tap, and both read resources through
 * MyApplication.appContext, which must be set before any push arrives.
 */
package service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.vellavel.MyApplication
import com.vellavel.R
import com.vellavel.SplashScreenActivity

import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    internal var builder: NotificationCompat.Builder? = null
    /**
     * Reassigned by each send method before it posts, so no state carries over between pushes.
     */
    private var mNotificationManager: NotificationManager? = null

    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)
        // The refreshed token is only logged here and is not stored or sent anywhere by this
        // class.
        Log.e("NEW_TOKEN", refreshedToken)
    }

    /**
     * Expected shape: data {"message":
     * "{\"aps\":{\"alert\":{\"title\":\"T\",\"body\":\"B\"},\"type\":\"movie\",\"object_id\":\"42\"}}"}.
     * A missing "message" or "aps" key, or text that is not valid JSON, throws. The catch below
     * then drops the push without showing anything.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        try {
            val imageLink: String
            var alert: String?
            val data = remoteMessage!!.data
            // The "message" entry holds a JSON string whose "aps" object carries the notification
            val message = JSONObject(data).getString("message")
            Log.d("Push Notification Date:", Date().toString())
            Log.d("Push Notification Data:", message)
            val jsonObject = JSONObject(message).getJSONObject("aps")
            // The empty default means an absent "image" key sends the push down the text path, the
            // same as an empty string.
            imageLink = jsonObject.optString("image", "")

            if (imageLink.isEmpty()) {
                // If "alert" is absent, optJSONObject yields null and the call on it throws, so
                // the push is dropped by the catch.
                alert = jsonObject.optJSONObject("alert").optString("body")
                val pushType = jsonObject.optString("type")
                sendNotificationText(alert, pushType, jsonObject)
            } else {
                alert = jsonObject.optJSONObject("alert").optString("body")
                val pushType = jsonObject.optString("type")
                sendNotificationImage(alert, pushType, jsonObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The whole notification comes from the parsed "aps" object. alertMsg is used both as the
     * collapsed content text and as the expanded big text.
     */
    private fun sendNotificationText(alertMsg: String, type: String, jsonObj: JSONObject) {

        try {
            mNotificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val wearableExtender = NotificationCompat.WearableExtender()
                    .setHintShowBackgroundOnly(true)

            val payload = jsonObj.optJSONObject("alert")
            // If the alert object has no "title", the app name is used, e.g. {"body":"B"} gets the
            // app name as its title.
            val title = payload.optString("title", MyApplication.appContext!!.getString(R.string.app_name))

            // The channel id only takes effect on Android 8.0 and later. There, the notification
            // shows only if a channel with this id exists, and createChannels is what creates it.
            val notificationBuilder = NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                    .setContentTitle(title)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setLights(ContextCompat.getColor(MyApplication.appContext!!, R.color.colorPrimary), 300, 300)
                    .setLargeIcon(BitmapFactory.decodeResource(MyApplication.appContext!!.resources, R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(NotificationCompat.BigTextStyle()
                            .bigText(alertMsg))
                    .setAutoCancel(true)
                    .setTicker("Notification from " + MyApplication.appContext!!.getString(R.string.app_name))
                    .extend(wearableExtender)
                    .setContentText(alertMsg)
            notificationBuilder.setColor(ContextCompat.getColor(MyApplication.appContext!!, R.color.colorPrimary))
            // Priority only drives heads-up display before Android 8.0; after that, the channel
            // importance decides.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)


            // Only "movie" pushes carry an id to the opened activity, passed as the "movie_id"
            // extra taken from "object_id".
            if (type == "movie") {
                val objectId = jsonObj.optString("object_id")
                val pushIntent = Intent(this, SplashScreenActivity::class.java)
                pushIntent.putExtra("movie_id", objectId)
                pushIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                // A request code of its own, so each notification keeps the movie id it was sent.
                val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                notificationBuilder.setContentIntent(pendingIntent)
            } else {
                val pushIntent = Intent(this, SplashScreenActivity::class.java)
                pushIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                // All non-movie notifications share request code 0. With FLAG_UPDATE_CURRENT they
                // reuse one PendingIntent, which carries no extras.
                val pendingIntent = PendingIntent.getActivity(this, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                notificationBuilder.setContentIntent(pendingIntent)
            }

            if (mNotificationManager != null) {
                // The id is the current millisecond time truncated to its low 32 bits. Pushes in
                // different milliseconds therefore stack as separate notifications rather than
                // replacing one another.
                mNotificationManager!!.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Mirrors sendNotificationText, except that the image URL from "aps" is downloaded and used as
     * both the large icon and the expanded picture.
     */
    private fun sendNotificationImage(alertMsg: String, type: String, jsonObj: JSONObject) {

        try {
            mNotificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val imageLink = jsonObj.optString("image")
            // The download runs synchronously inside this call, so posting waits on the network.
            // On any failure the bitmap is null.
            val bitmap = this.getBitmapFromUrl(imageLink)
            val payload = jsonObj.optJSONObject("alert")
            val title = payload.optString("title", MyApplication.appContext!!.getString(R.string.app_name))

            val notificationBuilder = NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                    .setContentText(alertMsg)
                    .setContentTitle(title)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setLights(ContextCompat.getColor(MyApplication.appContext!!, R.color.colorPrimary), 300, 300)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setTicker("Notification from " + MyApplication.appContext!!.getString(R.string.app_name))
                    .setStyle(NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap))

            // The accent colour is applied only on Lollipop and later, whereas the text path sets
            // it unconditionally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setColor(ContextCompat.getColor(MyApplication.appContext!!, R.color.colorPrimary))
            }

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)


            if (type == "movie") {
                val objectId = jsonObj.optString("object_id")
                val pushIntent = Intent(this, SplashScreenActivity::class.java)
                pushIntent.putExtra("movie_id", objectId)
                pushIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                // A request code of its own, so each notification keeps the movie id it was sent.
                val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                notificationBuilder.setContentIntent(pendingIntent)
            } else {
                val pushIntent = Intent(this, SplashScreenActivity::class.java)
                pushIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                val pendingIntent = PendingIntent.getActivity(this, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                notificationBuilder.setContentIntent(pendingIntent)
            }

            if (mNotificationManager != null) {
                mNotificationManager!!.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun playNotificationTone() {
        try {
            val r = RingtoneManager.getRingtone(this.applicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches the URL with HttpURLConnection and decodes the response body into a Bitmap. The
     * stream is closed by use. A malformed URL, an I/O error or any other exception is printed and
     * yields null, and BitmapFactory itself returns null for data it cannot decode.
     */
    fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val myBitmap = connection.getInputStream().use { BitmapFactory.decodeStream(it) }
            connection.disconnect()
            return myBitmap

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Looks up the system service again on every access, through the application context rather
     * than the service instance.
     */
    private val manager: NotificationManager
        get() = MyApplication.appContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Registers the channel that both builders post to, under the same ANDROID_CHANNEL_ID. High
     * importance allows heads-up display, and private visibility hides the content on a secure
     * lock screen. Creating a channel whose id already exists does not add a second one.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun createChannels() {
        val channel = NotificationChannel(ANDROID_CHANNEL_ID, "Movies", NotificationManager.IMPORTANCE_HIGH)
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.lightColor = Color.RED
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        manager.createNotificationChannel(channel)
    }

    companion object {
        private val TAG = "MyFirebaseMsgService"
        /**
         * Must stay identical between the builders and createChannels; if they differ, Android 8.0
         * and later drops the notifications.
         */
        val ANDROID_CHANNEL_ID = "com.vellavel.ANDROID"
    }
}
