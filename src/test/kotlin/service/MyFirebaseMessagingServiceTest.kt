package service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.vellavel.Host
import com.vellavel.SplashScreenActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() {
        Host.start()
        Host.signIn() // the splash creates the channel
    }

    /** The host hands a push to the service declared in the manifest; returns the notifications posted. */
    private fun push(message: String): List<Notification> {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(mapOf("message" to message)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        return shadowOf(manager).allNotifications
    }

    @Test
    fun moviePushNotifiesAndItsTapOpensTheSplashWithTheMovie() {
        val posted = push("{\"aps\": {\"alert\": {\"title\": \"Tonight\", \"body\": \"A calm movie for you\"}, \"type\": \"movie\", \"object_id\": \"7\"}}").single()
        assertNotNull(manager.getNotificationChannel(MyFirebaseMessagingService.ANDROID_CHANNEL_ID))
        assertEquals(MyFirebaseMessagingService.ANDROID_CHANNEL_ID, posted.channelId)
        assertEquals("Tonight", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A calm movie for you", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, tap.component!!.className)
        assertEquals("7", tap.getStringExtra("movie_id"))
        assertEquals("7", Host.signIn(tap).getStringExtra("movie_id"))

        // a later push of another movie, with a picture: each notification keeps its own movie
        val later = push("{\"aps\": {\"alert\": {\"body\": \"Or this\"}, \"image\": \"http://api.service.example/images/push.png\", \"type\": \"movie\", \"object_id\": \"8\"}}")
        assertEquals("8", shadowOf(later.single { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "Or this" }.contentIntent).savedIntent.getStringExtra("movie_id"))
        assertEquals("7", shadowOf(posted.contentIntent).savedIntent.getStringExtra("movie_id"))
    }

    @Test
    fun imagePushUsesThePictureStyleEvenWhenTheDownloadFailsAndMalformedOnesPostNothing() {
        val image = push("{\"aps\": {\"alert\": {\"body\": \"New posters\"}, \"image\": \"http://api.service.example/images/push.png\"}}").single()
        assertEquals(Notification.BigPictureStyle::class.java.name, image.extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals("Vellavel", image.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New posters", image.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(image.extras.get(Notification.EXTRA_PICTURE))

        Host.offline {
            assertEquals(2, push("{\"aps\": {\"alert\": {\"body\": \"Offline\"}, \"image\": \"http://api.service.example/images/push.png\"}}").size)
        }
        assertEquals(2, push("{\"aps\": {\"type\": \"movie\"}}").size)
        assertEquals(2, push("not json").size)
    }
}
