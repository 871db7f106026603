package com.vellavel

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Before
    fun setUp() {
        Host.start()
        Host.signIn()
    }

    private fun open(): SettingsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.IvSettings).performClick()
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun opens(screen: SettingsActivity, view: Int): Intent {
        screen.findViewById<View>(view).performClick()
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun settingsShareOpenAndSwitchPushNotifications() {
        val screen = open()
        assertEquals("v1.0.0", screen.findViewById<TextView>(R.id.txtAppVersion).text.toString())
        val share = opens(screen, R.id.linearShare).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(screen.getString(R.string.share_description) + " \n\n http://movie-app.example/get?deviceid=device-a",
            share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(BookmarkActivity::class.java.name, opens(screen, R.id.linearBookmarks).component!!.className)
        assertEquals(PrivacyPolicyActivity::class.java.name, opens(screen, R.id.linearPrivacy).component!!.className)
        val tour = opens(screen, R.id.linearWelcomeTour)
        assertEquals(WelcomeTourActivity::class.java.name, tour.component!!.className)
        assertEquals("1", tour.getStringExtra("from_settings"))
        val facebook = opens(screen, R.id.ivFacebook)
        assertEquals(Intent.ACTION_VIEW, facebook.action)
        assertEquals("https://www.facebook.com/example/", facebook.dataString)

        val push = screen.findViewById<Switch>(R.id.switchNotificationBtn)
        assertEquals(Host.prefs().getString("data_push_enabled", null) == "1", push.isChecked)
        val wanted = if (push.isChecked) "0" else "1"
        push.performClick()
        Host.await { ShadowToast.getTextOfLatestToast() }
        assertEquals(screen.getString(R.string.update_successful), ShadowToast.getTextOfLatestToast())
        assertEquals(wanted, Host.prefs().getString("data_push_enabled", null))
        assertEquals(wanted, Host.server.device("device-a")["push_enabled"])
    }

    @Test
    fun switchWithoutNetworkOffersRetryThatResends() {
        val screen = open()
        val push = screen.findViewById<Switch>(R.id.switchNotificationBtn)
        val wanted = if (push.isChecked) "0" else "1"
        Host.offline {
            push.performClick()
            val (dialog, texts) = Host.dialog()
            assertTrue(texts.contains(screen.getString(R.string.please_check_your_internet_connection)))
            Host.online()
            Host.click(dialog, AlertDialog.BUTTON_POSITIVE)
            assertEquals(wanted, Host.await { Host.prefs().getString("data_push_enabled", null)?.takeIf { it == wanted } })
        }
    }

    @Test
    fun privacyPolicyLoadsThePolicyPage() {
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, opens(open(), R.id.linearPrivacy)).setup().get()
        assertEquals(policy.getString(R.string.privacy_policy), policy.findViewById<Toolbar>(R.id.toolbar).title.toString())
        val web = policy.findViewById<WebView>(R.id.webPrivacyPolicy)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals("http://app-policies.example/privacy-policy.html", shadowOf(web).lastLoadedUrl)
    }
}
