/*
 * Runs once at app startup. It keeps the application context in a companion property, enables
 * vector drawables from resources, sets GillSans as Calligraphy's default font, and initializes
 * the Facebook SDK and app event logging.
 */
package com.vellavel

import android.app.Application
import android.content.Context
import android.support.v7.app.AppCompatDelegate

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

@Suppress("DEPRECATION")
class MyApplication : Application(){

    companion object {
        /**
         * Assigned only in onCreate and read-only outside this class. It stays null until the
         * application has been created.
         */
        var appContext: Context? = null
            private set
    }



    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/GillSans.otf")
                .setFontAttrId(R.attr.fontPath)
                .build())

        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }
}
