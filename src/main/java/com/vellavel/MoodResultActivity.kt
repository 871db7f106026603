/*
 * Shows the mood detected for the user and lets them accept it or choose another mood, then asks
 * the server for a suggested movie. onCreate parses the "mood_detection" extra into
 * moodDetectionObject and fills in the percentage text, the circular progress and the face icon.
 * The accept button, and a mood picked from the reject dialog through onDialogAction, both call
 * getSuggestedMovie. That method locks the buttons, sends the request, and on success opens
 * MovieActivity or shows an alert, or on failure offers a retry.
 */
package com.vellavel

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.gson.Gson

import connection.ResponseCallback
import connection.Responses.ResponseGetMood
import connection.Responses.ResponseServer
import connection.Responses.ResponseSuggestedMovie
import connection.ServiceClient

import fragments.IDialog
import fragments.ListDialogFragment

import helper.AlertsHelper

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_mood_result.*

import model.Mood

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

import utils.getData
import utils.handleServerErrors
import utils.jsonToList

class MoodResultActivity : AppCompatActivity(), IDialog {
    /**
     * Set in onCreate only when the intent carries "mood_detection". The button handlers and
     * updateFaceUI read its mood, percentage and user session id.
     */
    private lateinit var moodDetectionObject: ResponseGetMood

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mood_result)

        IvBack.setOnClickListener { finish() }

        circularMood.setProgressFormatter(null)

        IvAccept.setOnClickListener{
            // Accepting sends the detected mood's own id with is_accepted "1".
            getSuggestedMovie(moodDetectionObject.mood?.id!!, moodDetectionObject.userSessionId.toString(), "1")
        }

        IvReject.setOnClickListener{

            // Reads the mood list stored as JSON under "data_mooods" and offers it in a
            // ListDialogFragment. This activity is the dialog's callback, so a picked Mood comes
            // back through onDialogAction.
            val moodsJson = getData(this, "data_mooods") as String?
            val moodList: List<Mood>? = if (moodsJson != null){
                moodsJson.jsonToList(Mood::class.java)
            } else
                null

            val form = ListDialogFragment.newInstance("SearchListFragment")
            form.setArray(ArrayList(moodList))
            form.setClassType(Mood::class.java)
            form.setCallback(this)
            form.show(supportFragmentManager, null)
        }

        if (intent.hasExtra("mood_detection")){
            moodDetectionObject = Gson().fromJson(intent.getStringExtra("mood_detection"), ResponseGetMood::class.java)
            // A percentage of 72 shows as "72 %" and also sets the circular progress to 72.
            txtMoodPercentage.text = "${moodDetectionObject.percentage} %"
            circularMood.progress = moodDetectionObject.percentage!!
            // The main mood is lowercased before matching, so "Happy" still selects the happy
            // icon.
            updateFaceUI((moodDetectionObject.mainMood)?.toLowerCase()!!)
        }
    }

    private fun updateFaceUI(type: String) {
        // Only these four lowercase names map to an icon. Any other value gives null.
        val icon = when(type){
            "happy" -> R.drawable.ic_happy
            "sad" -> R.drawable.ic_sad
            "angry" -> R.drawable.ic_angry
            "relaxed" -> R.drawable.ic_relax
            else -> null
        }

        if(icon != null){
            IvMoodType.setImageResource(icon)
            txtMoodName.text = moodDetectionObject.mood?.name
        }
        else{
            // An unknown mood type shows the notification icon and a blank name.
            IvMoodType.setImageResource(R.drawable.ic_notification)
            txtMoodName.text = ""
        }

    }

    override fun onDialogAction(result: Any?) {
        // A mood chosen from the dialog is sent with is_accepted "0". Only the flag and the mood
        // id differ from the accept path.
        getSuggestedMovie((result as Mood).id.toString(), moodDetectionObject.userSessionId.toString(), "0")
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets Calligraphy apply the default font set up in
        // MyApplication.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    fun getSuggestedMovie(moodId: String, userSessionId: String, isAccepted: String){
        val params = ContentValues()
        params.put("mood_id", moodId)
        params.put("is_accepted", isAccepted)
        params.put("user_session_id", userSessionId)

        // Shows the loader and disables both buttons so no second request starts while this one is
        // pending.
        pgLoading.visibility = View.VISIBLE
        IvAccept.isEnabled = false
        IvReject.isEnabled = false

        ServiceClient.getSuggestedMovieCall(params, object : ResponseCallback{
            override fun onSuccess(result: Any?) {
                val response = result as ResponseServer<ResponseSuggestedMovie>
                val serverResult = handleServerErrors(this@MoodResultActivity, response)
                // handleServerErrors returns a pair. When its first value is false, the response
                // is treated as a movie. When both values are true, the controls are restored and
                // status codes 407 and 408 show their specific alerts.
                if(serverResult.first){
                    if (serverResult.second){
                        pgLoading.visibility = View.INVISIBLE
                        IvAccept.isEnabled = true
                        IvReject.isEnabled = true

                        if(response.statusCode == 407){
                            AlertsHelper.showAlert(this@MoodResultActivity, getString(R.string.ok), getString(R.string.no_more_videos))
                        }else if(response.statusCode == 408){
                            AlertsHelper.showAlert(this@MoodResultActivity, getString(R.string.ok), getString(R.string.daily_limit_exceeded))
                        }
                    }
                }else{
                    val intent = Intent(this@MoodResultActivity, MovieActivity::class.java)
                    // Passes the movie as JSON, the session id and the allowNewSuggestion flag.
                    // finish() then closes this screen, so going back skips it.
                    intent.putExtra("movie_object", response.data?.movie?.toJSON())
                    intent.putExtra("user_session", moodDetectionObject.userSessionId.toString())
                    intent.putExtra("allow_suggestion", response.data?.allowNewSuggestion)
                    startActivity(intent)
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    finish()
                }

            }

            override fun onFailure(result: Any?) {
                // Controls are restored before the connection dialog appears. Its retry action
                // repeats the request with the same three parameters.
                pgLoading.visibility = View.INVISIBLE
                IvAccept.isEnabled = true
                IvReject.isEnabled = true

                // Retry the same request when the user asks for it
                AlertsHelper.dialogConnectionError(this@MoodResultActivity, {}, {
                    getSuggestedMovie(moodId, userSessionId, isAccepted)
                })
            }
        })

    }
}
