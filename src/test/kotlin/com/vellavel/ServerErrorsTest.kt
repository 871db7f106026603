package com.vellavel

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import connection.Responses.ResponseServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.handleServerErrors

@RunWith(RobolectricTestRunner::class)
class ServerErrorsTest {

    @Before
    fun setUp() {
        Host.start()
    }

    private fun openMovie(id: String): MovieActivity {
        return Robolectric.buildActivity(MovieActivity::class.java, Intent().putExtra("movie_id", id)).setup().get()
    }

    @Test
    fun failingHandlerOffersRetryThatRestartsTheSplash() {
        Host.signIn()
        val movie = openMovie("999")
        val (dialog, texts) = Host.dialog()
        assertTrue(texts.contains(movie.getString(R.string.server_problem) + " [666]"))
        Host.click(dialog, AlertDialog.BUTTON_POSITIVE)
        assertNull(Host.prefs().getString("data_first_app_initliaze", null))
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(movie).nextStartedActivity.component!!.className)
        assertTrue(movie.isFinishing)
    }

    @Test
    fun appInitializeAnswersMaintenanceAndForceUpdate() {
        val server = Host.server
        try {
            server.maintenance = true
            val first = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
            val next = Host.await { shadowOf(first).nextStartedActivity }
            assertEquals(UnderMaintenanceActivity::class.java.name, next.component!!.className)
            server.maintenance = false

            server.minVersion = "9.0"
            val second = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
            val (dialog, texts) = Host.dialog()
            assertTrue(texts.contains(second.getString(R.string.force_update_message)))
            Host.click(dialog, AlertDialog.BUTTON_POSITIVE)
            assertEquals("market://details?id=com.vellavel", shadowOf(second).nextStartedActivity.dataString)
        } finally {
            server.maintenance = false
            server.minVersion = "1.0.0"
        }
    }

    @Test
    fun unknownOrForeignSessionLogsOutKeepingOnlyTheTourFlag() {
        Host.signIn()
        Host.prefs().edit().putString("data_token", "not-issued").commit()
        val expired = openMovie("1")
        Host.await { ShadowToast.getTextOfLatestToast() }
        assertEquals(expired.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("data_first_time_welcome_tour" to "1"), Host.prefs().all)
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(expired).nextStartedActivity.component!!.className)

        Host.signIn()
        Host.setDeviceId("device-b")
        val foreign = openMovie("1")
        Host.await { shadowOf(foreign).nextStartedActivity }
        assertEquals(foreign.getString(R.string.server_problem), ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("data_first_time_welcome_tour" to "1"), Host.prefs().all)
    }

    @Test
    fun badRequestAndUnauthorizedAlertsCloseTheScreenAndOtherCodesGoBack() {
        for ((code, text) in listOf(400 to R.string.server_problem, 403 to R.string.unauthorized)) {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertEquals(Pair(true, false), handleServerErrors(screen, ResponseServer<Any>().apply { statusCode = code }))
            val (dialog, texts) = Host.dialog()
            assertTrue(texts.contains(screen.getString(text)))
            Host.click(dialog, AlertDialog.BUTTON_NEUTRAL)
            assertTrue(screen.isFinishing)
        }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Pair(true, true), handleServerErrors(screen, ResponseServer<Any>().apply { statusCode = 407 }))
        assertEquals(Pair(false, false), handleServerErrors(screen, ResponseServer<Any>().apply { statusCode = 200 }))
    }
}
