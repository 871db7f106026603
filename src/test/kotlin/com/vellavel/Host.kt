package com.vellavel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import fragments.ListDialogFragment
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubApiServer

/** The app's host in the tests: this device's id, the stub API server behind the HTTP proxy setting, the main looper. */
object Host {
    val server: StubApiServer by lazy {
        StubApiServer.start(0).also {
            System.setProperty("javax.net.ssl.trustStore", it.trustStore())
            System.setProperty("javax.net.ssl.trustStorePassword", StubApiServer.STORE_PASSWORD)
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("https.proxyHost", "127.0.0.1")
            proxyPort(it.port())
        }
    }

    /** The proxy port of both schemes: the API's HTTPS and the images' HTTP. */
    private fun proxyPort(port: Int) {
        System.setProperty("http.proxyPort", port.toString())
        System.setProperty("https.proxyPort", port.toString())
    }

    /** Runs block with the proxy setting pointing where no server listens, as without a network. */
    fun offline(block: () -> Unit) {
        proxyPort(ServerSocket(0).use { it.localPort })
        try {
            block()
        } finally {
            online()
        }
    }

    fun online() = proxyPort(server.port())

    fun start(deviceId: String = "device-a"): StubApiServer {
        setDeviceId(deviceId)
        return server
    }

    fun setDeviceId(deviceId: String?) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    }

    fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** A later start: both start flags set, the splash runs user/initialize; returns the intent of the MainActivity it opens. */
    fun signIn(splashIntent: Intent = Intent()): Intent {
        prefs().edit().putString("data_first_time_welcome_tour", "1").putString("data_first_app_initliaze", "1").commit()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, splashIntent).setup().get()
        return await { shadowOf(splash).nextStartedActivity }
    }

    /** Opens the mood list with the view, types search in it and taps the one mood left. */
    fun pickMood(screen: AppCompatActivity, opener: Int, search: String) {
        screen.findViewById<View>(opener).performClick()
        val dialog = await { screen.supportFragmentManager.fragments.filterIsInstance<ListDialogFragment>().firstOrNull()?.view }
        val list = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)
        await { list.findViewHolderForAdapterPosition(0) }
        assertEquals(4, list.adapter!!.itemCount)
        dialog.findViewById<EditText>(R.id.EditSearch).setText(search)
        await { list.adapter!!.itemCount.takeIf { it == 1 } }
        await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
    }

    /** Idles the main looper until value gives non-null, while the stub server answers on other threads. */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** The latest dialog once it shows, with the texts it shows. */
    fun dialog(): Pair<AlertDialog, List<String>> {
        val dialog = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        return Pair(dialog, texts(dialog.window!!.decorView))
    }

    /** Clicks a dialog button and lets its handler run. */
    fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) texts.add(view.text.toString().replace("\n", " "))
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    /** Prints the screen and the texts it shows, as the README's start command does. */
    fun show(activity: Activity) {
        println("[screen] ${activity.javaClass.simpleName}: ${texts(activity.window.decorView).joinToString(" | ")}")
    }
}
