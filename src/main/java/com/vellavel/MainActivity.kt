/*
 * Serves as the app's starting screen, with four ways on: a questions screen, a mood picked from a
 * stored list, a camera photo, and settings. A picked mood goes through onDialogAction to
 * getMovieByMood, which opens MovieActivity with the returned movie. A photo goes from
 * launchCamera to onActivityResult, processCapturedPhoto, the crop screen, onActivityResult again
 * and then getMovieByImage, which opens MoodResultActivity. The photo path shares its state
 * through mCurrentPhotoUri and selectedImageUri, so those steps must run in that order. Both
 * server calls disable every control and show the spinner until an answer or a failure comes back.
 */
package com.vellavel

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.theartofdev.edmodo.cropper.CropImage
import connection.ResponseCallback
import connection.Responses.ResponseGetMood
import connection.Responses.ResponseMovieByMood
import connection.Responses.ResponseServer
import connection.ServiceClient
import fragments.IDialog
import fragments.ListDialogFragment
import helper.AlertsHelper
import model.Mood
import permission.PermissionCallback
import permission.PermissionUtil
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import utils.getData
import utils.handleServerErrors
import utils.jsonToList
import java.io.File
import java.util.ArrayList

/**
 * Also implements IDialog, so the mood list dialog opened here reports its pick back to this
 * activity through onDialogAction.
 */
class MainActivity : AppCompatActivity(), IDialog {

    /**
     * String form of the media-store URI made by launchCamera. It is set only when a camera app
     * was found, and processCapturedPhoto parses it back to look up where the photo was saved.
     */
    private var mCurrentPhotoUri: String? = null
    /**
     * Holds whichever image the camera flow has reached: first the content URI of the new
     * media-store row, then a file URI set by processCapturedPhoto, then the cropped image's URI
     * from the crop result. It is deleted as a row only on a camera result that is not OK, while
     * it still holds the first form.
     */
    private var selectedImageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A launch carrying a non-blank movie_id opens that movie at once. This screen is still
        // built underneath it, so going back returns here.
        if(intent.hasExtra("movie_id")){
            val movieDeepId = intent.getStringExtra("movie_id")
            if(movieDeepId != null && movieDeepId.isNotBlank()){
                val movieIntent = Intent(this, MovieActivity::class.java)
                movieIntent.putExtra("movie_id", movieDeepId)
                startActivity(movieIntent)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
        }

        findViewById<LinearLayout>(R.id.questionsLinear).setOnClickListener {
            val intent = Intent(this,QuestionsActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        findViewById<LinearLayout>(R.id.manuallyLinear).setOnClickListener {
            // Moods are read as JSON stored under the key data_mooods and parsed into Mood objects
            // on every press, so the list shows whatever is stored at that moment.
            val moods = getData(this, "data_mooods") as String?
            val moodList: List<Mood>? = if (moods != null) {
                moods.jsonToList(Mood::class.java)
            } else
                null
            // The dialog is given the moods, their class and this activity as callback; a
            // selection returns through onDialogAction.
            val dialog = ListDialogFragment.newInstance("SearchListFragment")
            dialog.setArray(ArrayList(moodList!!))
            dialog.setClassType(Mood::class.java)
            dialog.setCallback(this@MainActivity)
            dialog.show(supportFragmentManager, null)
        }

        findViewById<ImageView>(R.id.IvSettings).setOnClickListener {
            val intent = Intent(this,SettingsActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }

        findViewById<LinearLayout>(R.id.cameraLinear).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Below Android M the camera opens at once. From M on, write access to external
                // storage is checked first, because launchCamera inserts a row into external media
                // storage.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionUtil.checkGroup(this@MainActivity,  object: PermissionCallback {
                        // On denial, an alert offers the app's system details page, built from
                        // this package name, where the permission can be granted; the other button
                        // only shows a cancel toast.
                        override fun onPermissionDenied() {
                            val permissionDenied = getString(R.string.permission_denied)
                            val grantPermissionSettings = getString(R.string.grant_permission_settings)
                            val actionSettings = getString(R.string.settings)
                            val actionExit = getString(R.string.exit)

                            val alertDialog = AlertsHelper.showAlertDialogWithResponse(this@MainActivity, false, permissionDenied, grantPermissionSettings,
                                actionSettings, actionExit, DialogInterface.OnClickListener {
                                    dialog, which ->
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri = Uri.fromParts("package", packageName, null)
                                    intent.data = uri
                                    startActivity(intent)
                                }, DialogInterface.OnClickListener {
                                    dialog, which ->
                                    val actionCancel = getString(R.string.cancel)
                                    AlertsHelper.showToast(this@MainActivity, actionCancel)
                                })

                            // The helper's return is nullable here; when it is null, no alert is
                            // shown.
                            alertDialog?.show()
                        }

                        override fun onPermissionGranted() {
                            launchCamera()
                        }

                    }, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                } else{
                    launchCamera()
                }
            }
        })
    }

    /**
     * Receives the item picked in the list dialog. The cast relies on the dialog having been given
     * Mood items in onCreate, and the mood id is sent to the server as text.
     */
    override fun onDialogAction(result: Any?) {
        getMovieByMood((result as Mood).id.toString())
    }

    /**
     * Marks the camera result in onActivityResult, so it must differ from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which the same method also checks.
     */
    private val REQUEST_CODE_CAMERA = 1012
    fun launchCamera(){
        // An empty media-store row is made first, and its URI becomes the place the camera app
        // writes the picture.
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        selectedImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val myIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app handles image capture, nothing is launched and the row made for it goes.
        if (myIntent.resolveActivity(packageManager) != null) {
            mCurrentPhotoUri = selectedImageUri.toString()
            // putting uri where camera intent has to save image
            myIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri)
            // The grant flags let the camera app read and write the row's URI for this request.
            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(myIntent, REQUEST_CODE_CAMERA)
        } else selectedImageUri?.let { contentResolver.delete(it, null, null) }
    }

    /**
     * Turns the captured media-store row into a file. It queries the DATA column of
     * mCurrentPhotoUri, takes the path from the first row, and hands a file URI for it to the crop
     * screen, whose result returns through onActivityResult. Any exception along the way, such as
     * an empty cursor, ends in an alert and no crop starts.
     */
    private fun processCapturedPhoto() {
        try {
            val cursor = contentResolver.query(Uri.parse(mCurrentPhotoUri),
                    arrayOf(MediaStore.Images.ImageColumns.DATA), null, null,
                    null)
            cursor.moveToFirst()
            val photoPath = cursor.getString(0)
            cursor.close()
            val file = File(photoPath)
            selectedImageUri = Uri.fromFile(file)
            AlertsHelper.showToast(this, photoPath)
            // setFixAspectRatio(false) lets the user crop to any width-to-height shape.
            CropImage.activity(selectedImageUri)
                    .setFixAspectRatio(false)
                    .start(this)
        } catch (e: Exception) {
            AlertsHelper.showAlert(this, getString(R.string.ok), getString(R.string.server_problem))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results for either request are not used; a cancelled capture
        // removes the row made for it.
        if (resultCode == Activity.RESULT_OK) {
            // The two request codes chain: an OK camera result starts the crop, and an OK crop
            // result sends the cropped file's path to getMovieByImage.
            if (requestCode == REQUEST_CODE_CAMERA) {
                // let's handle camera images here
                processCapturedPhoto()
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                val result = CropImage.getActivityResult(data)
                selectedImageUri = result.uri
                // Only the path part of the crop URI is passed, so the upload works from a local
                // file path.
                getMovieByImage(selectedImageUri!!.path!!)
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // No photo was taken: the row made for it goes.
            selectedImageUri?.let { contentResolver.delete(it, null, null) }
        }
    }

    /**
     * Wrapping the base context lets the Calligraphy library apply its fonts to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Uploads the image at imagePath for mood detection; params is sent empty. The controls are
     * disabled first so that no second request can start while this one runs. On an answer with no
     * error flagged, the detected mood goes as JSON to MoodResultActivity.
     */
    fun getMovieByImage(imagePath: String){
        val params = ContentValues()

        findViewById<LinearLayout>(R.id.manuallyLinear).isEnabled = false
        findViewById<LinearLayout>(R.id.questionsLinear).isEnabled = false
        findViewById<LinearLayout>(R.id.cameraLinear).isEnabled = false
        findViewById<ImageView>(R.id.IvSettings).isEnabled = false
        findViewById<ProgressBar>(R.id.pgLoading).visibility = View.VISIBLE

        ServiceClient.getMovieByMoodImageCall(params, imagePath, object : ResponseCallback {
            override fun onSuccess(data: Any?) {
                val response = data as ResponseServer<ResponseGetMood>
                val handleResult = handleServerErrors(this@MainActivity, response)

                // handleServerErrors returns a pair. A false first value means the response is
                // used as a result. Otherwise the second value decides whether this screen
                // re-enables itself and shows a status-code alert.
                if (!(handleResult.first)){
                    findViewById<ProgressBar>(R.id.pgLoading).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.manuallyLinear).isEnabled = true
                    findViewById<LinearLayout>(R.id.questionsLinear).isEnabled = true
                    findViewById<LinearLayout>(R.id.cameraLinear).isEnabled = true
                    findViewById<ImageView>(R.id.IvSettings).isEnabled = true
                    val intent = Intent(this@MainActivity,MoodResultActivity::class.java)
                    intent.putExtra("mood_detection",response.data?.toJSON())
                    startActivity(intent)
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                }else{
                    if(handleResult.second){
                        findViewById<LinearLayout>(R.id.manuallyLinear).isEnabled = true
                        findViewById<LinearLayout>(R.id.questionsLinear).isEnabled = true
                        findViewById<LinearLayout>(R.id.cameraLinear).isEnabled = true
                        findViewById<ImageView>(R.id.IvSettings).isEnabled = true
                        // After the controls are re-enabled, status codes 409, 410 and 411 each
                        // pick their own alert text; any other code adds no alert here.
                        findViewById<ProgressBar>(R.id.pgLoading).visibility = View.INVISIBLE

                        //Mood Image Errors
                        if(response.statusCode == 409)
                            AlertsHelper.showAlert(this@MainActivity, getString(R.string.ok), getString(R.string.choose_image_file))
                        if(response.statusCode == 410)
                            AlertsHelper.showAlert(this@MainActivity, getString(R.string.ok), getString(R.string.invalid_format))
                        if(response.statusCode == 411)
                            AlertsHelper.showAlert(this@MainActivity, getString(R.string.ok), getString(R.string.image_service_not_available))
                    }
                }
            }

            // On a network failure the screen is restored and a connection dialog appears. Its
            // retry calls getMovieByImage again with the same path, which repeats the whole
            // disable-and-upload cycle; its cancel does nothing further.
            override fun onFailure(data: Any?) {
                findViewById<ProgressBar>(R.id.pgLoading).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.manuallyLinear).isEnabled = true
                findViewById<LinearLayout>(R.id.questionsLinear).isEnabled = true
                findViewById<LinearLayout>(R.id.cameraLinear).isEnabled = true
                findViewById<ImageView>(R.id.IvSettings).isEnabled = true
                AlertsHelper.dialogConnectionError(this@MainActivity, {
                    //Cancel
                }, {
                    //Try Again
                    getMovieByImage(imagePath)
                })
            }
        })
    }

    /**
     * Asks the server for a movie for moodId, sent as mood_id, with the same disable-and-restore
     * handling as getMovieByImage. A good answer opens MovieActivity with the movie as JSON, the
     * user session id as text and the allow-new-suggestion flag.
     */
    fun getMovieByMood(moodId: String){
        val params = ContentValues()
        params.put("mood_id", moodId)

        findViewById<LinearLayout>(R.id.manuallyLinear).isEnabled = false
        findViewById<LinearLayout>(R.id.questionsLinear).isEnabled = false
        findViewById<LinearLayout>(R.id.cameraLinear).isEnabled = false
        findViewById<ImageView>(R.id.IvSettings).isEnabled = false
        findViewById<ProgressBar>(R.id.pgLoading).visibility = View.VISIBLE

        ServiceClient.getMovieByMoodCall(params, object : ResponseCallback {
            override fun onSuccess(data: Any?) {
                val response = data as ResponseServer<ResponseMovieByMood>
                val handleResult = handleServerErrors(this@MainActivity, response)

                // A false first value from handleServerErrors means the answer is used: the screen
                // is restored before the movie screen opens, so the controls work again on return.
                if (!(handleResult.first)){
                    findViewById<ProgressBar>(R.id.pgLoading).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.manuallyLinear).isEnabled = true
                    findViewById<LinearLayout>(R.id.questionsLinear).isEnabled = true
                    findViewById<LinearLayout>(R.id.cameraLinear).isEnabled = true
                    findViewById<ImageView>(R.id.IvSettings).isEnabled = true
                    val intent = Intent(this@MainActivity, MovieActivity::class.java)
                    intent.putExtra("movie_object",response.data?.movie?.toJSON())
                    intent.putExtra("user_session",response.data?.userSessionId.toString())
                    intent.putExtra("allow_suggestion",response.data?.allowNewSuggestion)
                    startActivity(intent)
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                }else{
                    if(handleResult.second){
                        findViewById<LinearLayout>(R.id.manuallyLinear).isEnabled = true
                        findViewById<LinearLayout>(R.id.questionsLinear).isEnabled = true
                        findViewById<LinearLayout>(R.id.cameraLinear).isEnabled = true
                        findViewById<ImageView>(R.id.IvSettings).isEnabled = true
                        // After the controls are re-enabled, status codes 407 and 408 each pick
                        // their own alert text; other codes add no alert here.
                        findViewById<ProgressBar>(R.id.pgLoading).visibility = View.INVISIBLE

                        //Mood Video Errors
                        if(response.statusCode == 407)
                            AlertsHelper.showAlert(this@MainActivity, getString(R.string.ok), getString(R.string.no_more_videos))
                        if(response.statusCode == 408)
                            AlertsHelper.showAlert(this@MainActivity, getString(R.string.ok), getString(R.string.daily_limit_exceeded))
                    }
                }
            }

            // Retry calls getMovieByMood with the same id, so the request runs again from the
            // start, including disabling the controls.
            override fun onFailure(data: Any?) {
                findViewById<ProgressBar>(R.id.pgLoading).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.manuallyLinear).isEnabled = true
                findViewById<LinearLayout>(R.id.questionsLinear).isEnabled = true
                findViewById<LinearLayout>(R.id.cameraLinear).isEnabled = true
                findViewById<ImageView>(R.id.IvSettings).isEnabled = true
                AlertsHelper.dialogConnectionError(this@MainActivity, {
                    //Cancel
                }, {
                    //Try Again
                    getMovieByMood(moodId)
                })
            }
        })
    }
}
