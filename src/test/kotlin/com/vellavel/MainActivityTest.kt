/*
 * Tests MainActivity's ways to a mood, picking one by hand or taking a photo, against Host's API
 * server after a normal start and sign-in. The camera tests fake the device side: a resolvable
 * capture intent, a media provider that maps the inserted row to a file, and a JPEG of one colour
 * written where the camera would. The result is then passed through the real cropper activity back
 * to MainActivity. Tests that change server switches restore them in finally, because Host.server
 * is one lazily started object shared by every test in the run.
 */
package com.vellavel

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.ViewGroup
import com.theartofdev.edmodo.cropper.CropImageActivity
import connection.Responses.ResponseGetMood
import java.io.File
import java.io.FileOutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import android.support.v7.app.AlertDialog
import android.view.View
import com.google.gson.Gson
import fragments.ListDialogFragment
import model.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        // Sets the device id to its default and starts the server on first use.
        Host.start()
        // Marks both first-start flags and runs the splash, so MainActivity opens as for a
        // returning user.
        Host.signIn()
    }

    @Test
    fun manualMoodOpensMovieOfThatMood() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The mixed-case search still leaves exactly the Gloomy mood, which pickMood then taps.
        Host.pickMood(main, R.id.manuallyLinear, "gLOo")
        val next = Host.await { shadowOf(main).nextStartedActivity }
        // Picking a mood closes the list dialog before the movie opens.
        assertFalse(main.supportFragmentManager.fragments.any { it is ListDialogFragment })
        assertEquals(MovieActivity::class.java.name, next.component!!.className)
        val movie = Gson().fromJson(next.getStringExtra("movie_object"), Movie::class.java)
        assertEquals("Grey Winter", movie.title)
        assertEquals("Gloomy", movie.mood!!.name)
        // A movie reached through a mood allows suggestions and carries a positive session id.
        assertEquals("1", next.getStringExtra("allow_suggestion"))
        assertTrue(next.getStringExtra("user_session")!!.toInt() > 0)
    }

    @Test
    fun dailyLimitShowsItsAlertAndGivesTheControlsBack() {
        val server = Host.server
        // The old limit is restored in finally, so the other tests using the shared server are not
        // limited.
        val limit = server.dailyLimit
        try {
            // A limit of zero makes the very first request exceed it.
            server.dailyLimit = 0
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            Host.pickMood(main, R.id.manuallyLinear, "calm")
            val (dialog, texts) = Host.dialog()
            assertTrue(texts.contains(main.getString(R.string.daily_limit_exceeded)))
            // After the alert the manual control is enabled again and the spinner hidden, so the
            // user can retry.
            assertTrue(main.findViewById<View>(R.id.manuallyLinear).isEnabled)
            assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.pgLoading).visibility)
            Host.click(dialog, AlertDialog.BUTTON_NEUTRAL)
        } finally {
            server.dailyLimit = limit
        }
    }

    /** The host's camera app and media store: the capture intent resolves, and the row inserted for the photo maps to a file (none without one). */
    private fun cameraHost(photo: File?) {
        val app = RuntimeEnvironment.getApplication()
        // Granting the storage permission up front means the camera click goes straight to the
        // capture intent with no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Without a resolving activity the capture intent would have nowhere to go.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "host.camera"; name = "host.camera.Capture" } })
        // A fake media provider under the "media" authority answers the insert and the later path
        // lookup.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            // Every insert returns its URI with "/1" appended, which gives the EXTRA_OUTPUT
            // checked in takePhoto.
            override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, "1")
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(projection).apply { photo?.let { addRow(arrayOf(it.path)) } }
            override fun getType(uri: Uri): String? = null
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        })
    }

    /** Takes a photo of one colour through the camera intent and the cropper; returns the screen. */
    private fun takePhoto(colour: Int): MainActivity {
        // The photo goes into the app's cache directory, where it is written before the camera
        // result is delivered.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg")
        cameraHost(photo)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.cameraLinear).performClick()
        val capture = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertEquals("content://media/external/images/media/1", capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString())
        // A 64 by 64 bitmap filled with one colour and saved as JPEG, so the mood depends on that
        // colour alone.
        FileOutputStream(photo).use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result intent is empty; the app finds the photo through the output URI it passed to
        // the camera.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, Intent())

        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(203, crop.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        (cropper.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).performClick() // Crop
        // The cropper's own result code and intent are passed back to MainActivity as the result
        // of the crop request.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // Clearing the queue leaves only activities started after the crop for the caller's await.
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    @Test
    fun photoMoodComesFromItsPixels() {
        // For this warm yellow the server answers happy with the Cheerful mood.
        val main = takePhoto(Color.rgb(250, 200, 30))
        val next = Host.await { shadowOf(main).nextStartedActivity }
        assertEquals(MoodResultActivity::class.java.name, next.component!!.className)
        val mood = Gson().fromJson(next.getStringExtra("mood_detection"), ResponseGetMood::class.java)
        assertEquals("happy", mood.mainMood)
        assertEquals("Cheerful", mood.mood!!.name)
    }

    @Test
    fun photoWithoutMediaRowShowsServerProblem() {
        // With no photo the provider's cursor is empty, so no file path is found.
        cameraHost(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.cameraLinear).performClick()
        // The result is delivered straight away, with no file and no cropper.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        val (dialog, texts) = Host.dialog()
        assertEquals(main.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text.toString())
        assertTrue(texts.contains(main.getString(R.string.server_problem)))
    }

    @Test
    fun deniedPermissionOffersSettingsAndClosedImageServiceAlerts() {
        // This test grants no permission, so the camera click must request it first.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.cameraLinear).performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The denial is delivered by calling the activity's handler directly with the recorded
        // request code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val (denied, texts) = Host.dialog()
        assertTrue(texts.contains(main.getString(R.string.permission_denied)))
        // The positive button opens this app's details page in system settings.
        Host.click(denied, AlertDialog.BUTTON_POSITIVE)
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.vellavel", settings.dataString)

        val server = Host.server
        try {
            // With the image service closed, a full photo round trip must end in the
            // closed-service alert.
            server.imageService = false
            // takePhoto calls cameraHost, which grants the permission denied above.
            val screen = takePhoto(Color.BLUE)
            val (closed, alert) = Host.dialog()
            assertTrue(alert.contains(screen.getString(R.string.image_service_not_available)))
            // The camera control is enabled again after the alert.
            assertTrue(screen.findViewById<View>(R.id.cameraLinear).isEnabled)
            Host.click(closed, AlertDialog.BUTTON_NEUTRAL)
        } finally {
            server.imageService = true
        }
    }
}
