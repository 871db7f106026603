/*
 * Runs the launch sequence. It gets a push token, reads any incoming dynamic link for affiliate
 * and movie data, and then either shows the welcome tour or asks the server to initialize the user
 * before opening MainActivity. Control goes from onCreate to callStartScreen and then to run. From
 * there, appInitialize leads to the tour, or runInitialize leads to the main screen. The tour's
 * result comes back through onActivityResult into runInitialize. Every step shares state through
 * getData/setData keys, and once both first-run flags are stored, run goes straight to
 * runInitialize.
 */
package com.vellavel

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.iid.FirebaseInstanceId
import connection.ResponseCallback
import connection.Responses.ResponseInit
import connection.Responses.ResponseServer
import connection.ServiceClient
import helper.AlertsHelper
import helper.LogHelper
import service.MyFirebaseMessagingService
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import utils.getAndroidDeviceId
import utils.getData
import utils.handleServerErrors
import utils.listToJsonString
import utils.setData

class SplashScreenActivity :  AppCompatActivity() {

    /**
     * Holds the stored "push_id", or the Firebase token fetched in onCreate. It stays null if the
     * fetch fails, and is then sent as null by runInitialize.
     */
    private var pushId : String? = null
    /**
     * Request code for the welcome tour. onActivityResult matches it to know the tour has closed.
     */
    val WELCOME_TOUR_CODE = 991

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // Notification channels exist only from Android O on, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyFirebaseMessagingService().createChannels()
        }

        // A movie id passed in the launching intent is saved under the same key that runInitialize
        // later reads. callStartScreen overwrites it when a dynamic link is present.
        if (intent.hasExtra("movie_id")) {
            setData(this@SplashScreenActivity, "data_affiliate_movie_id", intent.getStringExtra("movie_id"))
        }

       // A token stored on an earlier launch is reused, so Firebase is only asked for one when
       // none is saved yet.
       pushId = getData(this@SplashScreenActivity,"push_id") as String?

        if (pushId.isNullOrEmpty()) {
            // The new token is stored before moving on, so the next launch takes the else branch.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this@SplashScreenActivity, { instanceIdResult ->
                pushId = instanceIdResult.token
                setData(this@SplashScreenActivity, "push_id", pushId)
                callStartScreen()
            })

            // Startup still continues when the token can't be fetched. The only effect is that
            // pushId stays null.
            FirebaseInstanceId.getInstance().instanceId.addOnFailureListener {
                callStartScreen()
            }

        } else {
            callStartScreen()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    private fun callStartScreen(){

        // Both the success and failure paths end in run(), so a missing or broken link never
        // blocks startup.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this@SplashScreenActivity, { pendingDynamicLinkData ->
                    // Get deep link from result (may be null if no link is found)
                    var deepLink: Uri? = null
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.link

                        val affiliate = deepLink?.getQueryParameter("affiliate")
                        val deviceid = deepLink?.getQueryParameter("deviceid")
                        val movieId= deepLink?.getQueryParameter("movieid")

                        // Affiliate data is stored only when the link's deviceid differs from this
                        // device's id. For example, a link shared from this same phone records no
                        // affiliate.
                        if (deviceid!= getAndroidDeviceId(this@SplashScreenActivity)) {
                            setData(this@SplashScreenActivity, "data_affiliate", affiliate)
                            setData(this@SplashScreenActivity, "data_affiliate_device_identifier", deviceid)
                            LogHelper.write(" affiliate => $affiliate")
                            LogHelper.write(" deviceid => $deviceid")
                            LogHelper.write(" movieid => $movieId")
                        }

                        // This runs for every link that has data, even if movieid is absent. A
                        // missing movieid stores null and replaces any id taken from the intent
                        // extra.
                        setData(this@SplashScreenActivity, "data_affiliate_movie_id", movieId)
                    }

                    run()

                }).addOnFailureListener(this@SplashScreenActivity, { e -> Log.w("TAG", "getDynamicLink:onFailure", e)
                    run()
                })
    }

    private fun  run(){
       // Both "data_first_time_welcome_tour" and "data_first_app_initliaze" must be stored to skip
       // the tour. If either is missing, the app-initialize and tour path runs again.
       if (getData(this@SplashScreenActivity,"data_first_time_welcome_tour") != null){
           if (getData(this@SplashScreenActivity,"data_first_app_initliaze") != null){
               runInitialize()
           }else{
               appInitialize()
           }
       }else{
           appInitialize()
       }
    }

    /**
     * Sends the push id and any stored affiliate data to the server. On success it caches the
     * returned settings and opens MainActivity.
     */
    private fun runInitialize(){
        val cv = ContentValues()

        val affiliate = getData(this@SplashScreenActivity,"data_affiliate") as String?
        val deviceID = getData(this@SplashScreenActivity,"data_affiliate_device_identifier") as String?

        cv.put("push_id", pushId)
        cv.put("affiliate", affiliate)
        cv.put("affiliate_device_identifier", deviceID)

        ServiceClient.userInitializeCall(cv, object : ResponseCallback  {
            override fun onFailure(result: Any?) {

                // One callback just finishes this activity. The other restarts
                // SplashScreenActivity in a fresh task, so the whole sequence, including the token
                // and link steps, runs again.
                AlertsHelper.dialogConnectionError(this@SplashScreenActivity, {
                    finish()
                },{
                    val restartIntent = Intent(this@SplashScreenActivity, SplashScreenActivity::class.java)
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(restartIntent)
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    finish()
                })
            }

            override fun onSuccess(result  : Any?) {

                val response = result as ResponseServer<ResponseInit>
                // When handleServerErrors reports an error, this callback does nothing more and
                // the splash stays open.
                val handle = handleServerErrors(this@SplashScreenActivity,response)
                val errorFound = handle.first

                if(!errorFound) {

                    val data = response.data

                    // These values are cached under fixed keys. Moods are stored as a JSON string
                    // built by listToJsonString.
                    setData(this@SplashScreenActivity,"data_mooods",data?.moods?.listToJsonString())
                    setData(this@SplashScreenActivity,"data_push_enabled",data?.pushNotificationStatus)
                    setData(this@SplashScreenActivity,"data_share_link",data?.shareLink)
                    setData(this@SplashScreenActivity,"data_token",data?.token)
                    setData(this@SplashScreenActivity,"data_show_ads",data?.showAds)

                    val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
                    intent.flags =  Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    // Blank or null ids add no extra. The key is cleared afterwards, so a
                    // deep-linked movie opens only once.
                    val movieId = getData(this@SplashScreenActivity,"data_affiliate_movie_id") as String?
                    if (!movieId.isNullOrBlank())
                        intent.putExtra("movie_id",movieId)
                    setData(this@SplashScreenActivity, "data_affiliate_movie_id", null)
                    startActivity(intent)

                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    finish()

                }
            }
        })
    }


    /**
     * Checks with the server before the first-run tour. Failures can be retried from the error
     * dialog.
     */
    fun appInitialize() {
        ServiceClient.appInitializeCall(object : ResponseCallback {

            override fun onFailure(result: Any?) {

                // One callback does nothing. The other calls appInitialize again, which repeats
                // the request.
                AlertsHelper.dialogConnectionError(this@SplashScreenActivity, {

                },{
                    appInitialize()
                })
            }

            override fun onSuccess(result: Any?) {
                val response = result as ResponseServer<*>

                val handle = handleServerErrors(this@SplashScreenActivity,response)
                val errorFound = handle.first

                if(!errorFound) {
                    // Go to welcome tour
                    val intent = Intent(this@SplashScreenActivity, WelcomeTourActivity::class.java)
                    // The tour is started for a result, so closing it returns here through
                    // onActivityResult.
                    startActivityForResult(intent, WELCOME_TOUR_CODE)
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    // This is stored when the tour starts, so a later launch that also has the
                    // tour flag goes straight to runInitialize.
                    setData(this@SplashScreenActivity,"data_first_app_initliaze","1")
                }
            }
        })
    }

    /**
     * Any result code is handled the same way, whether the tour was skipped, closed or left with
     * back. The tour is marked as seen and user initialization follows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == WELCOME_TOUR_CODE) {
            setData(this@SplashScreenActivity, "data_first_time_welcome_tour","1")
            runInitialize()
        }
    }
}
