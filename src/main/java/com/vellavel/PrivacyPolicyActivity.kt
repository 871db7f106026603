/*
 * Shows the privacy policy screen. It sets up a toolbar whose navigation button closes the
 * activity, loads a banner ad, and loads a remote policy page into a WebView with JavaScript
 * enabled and wide-viewport overview layout. getStyledFont wraps an HTML fragment in an inline
 * style block that applies a font from the app's assets, and onCreate does not call it.
 * attachBaseContext wraps the base context with Calligraphy so its font handling reaches this
 * screen's inflated views.
 */
package com.vellavel

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebChromeClient

import com.google.android.gms.ads.AdRequest

import kotlinx.android.synthetic.main.activity_privacy_policy.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class PrivacyPolicyActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        setSupportActionBar(toolbar)
        assert(supportActionBar != null)
        supportActionBar!!.setTitle(getString(R.string.privacy_policy))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener{
            finish()
        }
        val adRequest = AdRequest.Builder().build()
        adPrivacyView.loadAd(adRequest)
        // The progress bar is hidden and the WebView shown right away, before the page has loaded.
        linearProgress.visibility = View.GONE
        webPrivacyPolicy.visibility = View.VISIBLE

        webPrivacyPolicy.settings.builtInZoomControls = true
        webPrivacyPolicy.settings.setSupportZoom(false)
        webPrivacyPolicy.settings.displayZoomControls = false
        webPrivacyPolicy.settings.javaScriptEnabled = true
        webPrivacyPolicy.settings.loadWithOverviewMode = true
        webPrivacyPolicy.settings.useWideViewPort = true
        webPrivacyPolicy.webChromeClient = WebChromeClient()
        webPrivacyPolicy.loadUrl("http://app-policies.example/privacy-policy.html");

    }


    fun getStyledFont(html: String): String {
        // Both checks are case-insensitive, and the closing check matches "</body" without its
        // ">". For example, "<p>Hi</p>" comes back as the style block followed by
        // "<body><p>Hi</p></body>".
        val htmlBodyStart = if (!html.toLowerCase().contains("<body>")) "<body>" else ""
        val htmlBodyEnd = if (!html.toLowerCase().contains("</body")) "</body>" else ""
        val fontFamily = "GillSans.otf"
        return "<style type=\"text/css\">@font-face {font-family: CustomFont;src: url(\"file:///android_asset/fonts/" +
                fontFamily +
                "\")}body {font-family: CustomFont;font-size: medium;text-align: justify; color: #5c5c5c;}" +
                "</style>" +
                htmlBodyStart +
                html +
                htmlBodyEnd
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
