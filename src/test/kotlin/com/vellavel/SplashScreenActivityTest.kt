package com.vellavel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    @Before
    fun setUp() {
        Host.start()
    }

    @Test
    fun firstStartShowsTourThenInitialisesUser() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        Host.show(splash)
        val tourRequest = Host.await { shadowOf(splash).nextStartedActivityForResult }
        assertEquals(WelcomeTourActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals(splash.WELCOME_TOUR_CODE, tourRequest.requestCode)
        assertNotNull(Host.prefs().getString("push_id", null))
        assertEquals("1", Host.prefs().getString("data_first_app_initliaze", null))

        val tour = Robolectric.buildActivity(WelcomeTourActivity::class.java, tourRequest.intent).setup().get()
        Host.show(tour)
        shadowOf(splash).receiveResult(tourRequest.intent, Activity.RESULT_OK, Intent())

        val main = Host.await { shadowOf(splash).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        Host.show(Robolectric.buildActivity(MainActivity::class.java, main).setup().get())
        val prefs = Host.prefs()
        assertTrue(prefs.getString("data_mooods", "")!!.contains("\"name\":\"Cheerful\""))
        assertEquals(36, prefs.getString("data_token", "")!!.length)
        assertEquals("http://movie-app.example/get?deviceid=device-a", prefs.getString("data_share_link", null))
        assertEquals("1", prefs.getString("data_push_enabled", null))
        assertEquals("3", prefs.getString("data_show_ads", null))
        assertEquals("1", prefs.getString("data_first_time_welcome_tour", null))
    }

    @Test
    fun laterStartFromLinkSendsAffiliateAndOpensLinkedMovie() {
        Host.prefs().edit().putString("push_id", "push-token-1").commit()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://movie-app.example/get?affiliate=friend7&deviceid=device-b&movieid=3"))
        val mainIntent = Host.signIn(link)

        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)
        assertEquals("3", mainIntent.getStringExtra("movie_id"))
        val device = Host.server.device("device-a")
        assertEquals("push-token-1", device["push_id"])
        assertEquals("friend7", device["affiliate"])
        assertEquals("device-b", device["affiliate_device_identifier"])

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        Host.show(main)
        val movieIntent = shadowOf(main).nextStartedActivity
        assertEquals(MovieActivity::class.java.name, movieIntent.component!!.className)
        val movie = Robolectric.buildActivity(MovieActivity::class.java, movieIntent).setup().get()
        Host.await { movie.findViewById<TextView>(R.id.txtMovieName).text.takeIf { it.isNotEmpty() } }
        Host.show(movie)
        assertEquals("Grey Winter", movie.findViewById<TextView>(R.id.txtMovieName).text.toString())
    }

    @Test
    fun ownLinkStoresNoAffiliateAndPushExtraReachesMain() {
        Host.prefs().edit().putString("data_affiliate", "before").commit()
        val own = Intent(Intent.ACTION_VIEW, Uri.parse("http://movie-app.example/get?affiliate=me&deviceid=device-a&movieid=2"))
        assertEquals("2", Host.signIn(own).getStringExtra("movie_id"))
        assertEquals("before", Host.prefs().getString("data_affiliate", null))

        val push = Host.signIn(Intent().putExtra("movie_id", "7"))
        assertEquals("7", push.getStringExtra("movie_id"))
        assertFalse(Host.signIn().hasExtra("movie_id"))
    }

    @Test
    fun unreachableServerShowsConnectionDialogAndRetryStartsOver() {
        Host.prefs().edit().putString("data_first_time_welcome_tour", "1").putString("data_first_app_initliaze", "1").commit()
        Host.offline {
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
            val (dialog, texts) = Host.dialog()
            assertTrue(texts.contains(splash.getString(R.string.please_check_your_internet_connection)))
            Host.click(dialog, AlertDialog.BUTTON_POSITIVE)
            val restart = Host.await { shadowOf(splash).nextStartedActivity }
            assertEquals(SplashScreenActivity::class.java.name, restart.component!!.className)
            assertTrue(splash.isFinishing)
        }
    }
}
