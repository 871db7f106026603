package com.vellavel

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubApiServer

/** The app's host in the tests: this device's id, the stub API server behind the HTTP proxy setting, the main looper. */
object Host {
    val server: StubApiServer by lazy {
        StubApiServer.start(0).also {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", it.port().toString())
        }
    }

    fun start(deviceId: String = "device-a"): StubApiServer {
        setDeviceId(deviceId)
        return server
    }

    fun setDeviceId(deviceId: String?) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    }

    fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** Idles the main looper until value gives non-null, while the stub server answers on other threads. */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Prints the screen and the texts it shows, as the README's start command does. */
    fun show(activity: Activity) {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) texts.add(view.text.toString().replace("\n", " "))
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("[screen] ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
    }
}
