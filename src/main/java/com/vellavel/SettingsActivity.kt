/*
 * Runs a settings screen. It sets up a toolbar with a back arrow, loads a banner ad, and wires
 * rows to share text or to open the bookmarks, privacy, welcome tour and external web pages. It
 * also shows the app version. The push switch is seeded from the stored "data_push_enabled" value.
 * Toggling it sends the new value to the server through updateSettings, and only a reply without
 * errors writes the value back to local storage.
 */
package com.vellavel

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import connection.ResponseCallback
import connection.Responses.ResponseServer
import connection.ServiceClient

import helper.AlertsHelper

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

import utils.getAppVersion
import utils.getData
import utils.handleServerErrors
import utils.openWebPage
import utils.setData
import utils.shareTextIntent

class SettingsActivity : AppCompatActivity() {
	
	override fun onCreate( savedInstanceState : Bundle? ) {
		super.onCreate( savedInstanceState )
		setContentView( R.layout.activity_settings )
		
		// Actionbar
		setSupportActionBar ( findViewById( R.id.toolbar ) )
		// assert only runs when JVM assertions are enabled; the safe calls below simply skip their
		// work if the bar is null.
		assert ( supportActionBar != null )
		supportActionBar?.setDisplayHomeAsUpEnabled( true )
		supportActionBar?.title = getString( R.string.settings )
		
		// The navigation arrow closes this activity rather than navigating up through a parent.
		findViewById<Toolbar>( R.id.toolbar ).setNavigationOnClickListener { finish() }
		
		// Ad
		val adRequest = AdRequest.Builder().build()
		findViewById<AdView>( R.id.adSettingsView ).loadAd( adRequest )
		
		findViewById<LinearLayout>( R.id.linearShare ).setOnClickListener {
			// The shared text is the description, a blank line, then the link stored under
			// "data_share_link".
			val text = "${ getString( R.string.share_description ) } \n\n ${ getData( this, "data_share_link" ) }"
			shareTextIntent( this, text )
		}
		
		findViewById<LinearLayout>( R.id.linearBookmarks ).setOnClickListener {
			val intent = Intent( this, BookmarkActivity::class.java )
			startActivity( intent )
			this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out )
		}
		
		findViewById<LinearLayout>( R.id.linearPrivacy ).setOnClickListener {
			val intent = Intent( this, PrivacyPolicyActivity::class.java )
			startActivity( intent )
			this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out )
		}
		
		findViewById<LinearLayout>( R.id.linearWelcomeTour ).setOnClickListener {
			val intent = Intent( this, WelcomeTourActivity::class.java )
			// Passes the string "1" as the "from_settings" extra to WelcomeTourActivity.
			intent.putExtra( "from_settings", "1" )
			startActivity( intent )
			this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out )
		}
		
		findViewById<ImageView>( R.id.ivFacebook ).setOnClickListener {
			openWebPage( "https://www.facebook.com/example/", this )
		}
		
		// Push Notifications
		var pushNotificationsEnabled = findViewById<Switch>( R.id.switchNotificationBtn )
		pushNotificationsEnabled.isChecked = false
		if ( getData( this, "data_push_enabled" ) == "1" )
			pushNotificationsEnabled.isChecked = true
		// The checked state is set before this listener is attached, so seeding it from storage
		// does not trigger a server update.
		findViewById<Switch>( R.id.switchNotificationBtn ).setOnCheckedChangeListener { _, checked ->
			if ( checked )
				// The switch state maps to "1" or "0", the same strings compared against
				// "data_push_enabled" above.
				updateSettings( "1" ) else updateSettings( "0" )
		}
		
		// Show version name to user
		val txtAppVersion = findViewById<TextView>( R.id.txtAppVersion )
		txtAppVersion.text = "v${ getAppVersion() }"
	}
	
	override fun attachBaseContext( newBase : Context ) {
		// Wraps the base context with Calligraphy before the activity uses it.
		super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) )
	}
	
	/**
	 * The value is sent under the "push_enabled" key; local storage changes only once the server
	 * replies without an error.
	 */
	fun updateSettings( isPushEnabled : String ) {
		val values = ContentValues()
		values.put( "push_enabled", isPushEnabled )
		
		ServiceClient.updateSettings( values, object : ResponseCallback {
			override fun onSuccess( result : Any? ) {
				val responseServer = result as ResponseServer<Any>
				// handleServerErrors returns a pair; a handled error ends here silently, while an
				// unhandled one opens the connection error dialog.
				val (isError, isUnhandledError) = handleServerErrors( this@SettingsActivity, responseServer )
				
				if ( !isError ) {
					setData( this@SettingsActivity, "data_push_enabled", isPushEnabled )
					AlertsHelper.showToast( this@SettingsActivity, getString( R.string.update_successful ) )
				} else
					if ( isUnhandledError )
						// The first callback does nothing; the second reruns updateSettings with
						// the same value.
						AlertsHelper.dialogConnectionError( this@SettingsActivity, { }, { updateSettings( isPushEnabled ) } )
			}
			
			override fun onFailure( result : Any? ) {
				AlertsHelper.dialogConnectionError( this@SettingsActivity, { }, { updateSettings( isPushEnabled ) } )
			}
		} )
	}
}
