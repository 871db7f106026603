package com.vellavel

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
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
}
