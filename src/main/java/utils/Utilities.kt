/*
 * Collects top-level helpers and extension functions used across the app: preference storage,
 * request bodies and JSON conversion, device and app details, intents for sharing, browsing and
 * the store page, fragment transactions, and view styling. The shared state is the default
 * SharedPreferences file, which setData and getData read and write, clearAllData wipes, and logout
 * clears before it writes the welcome-tour flag. handleServerErrors turns a ResponseServer status
 * code into a dialog, a toast or navigation, and reports back to the caller through a pair of
 * flags. Both fragment helpers pass their work to inTransaction, which commits with state loss
 * allowed.
 */
package utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.util.Patterns
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.vellavel.MyApplication
import com.vellavel.R
import com.vellavel.SplashScreenActivity
import com.vellavel.UnderMaintenanceActivity

import connection.Responses.ResponseServer

import helper.AlertsHelper

import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

import kotlin.reflect.KClass

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Forces right-to-left layout on the activity window, switches the resources and the JVM default
 * locale to Arabic, and then notifies the activity. ctx must be an Activity, or the cast throws
 * ClassCastException.
 */
fun changeToRTL(ctx: Context){
    (ctx as Activity).window.decorView.layoutDirection=View.LAYOUT_DIRECTION_RTL;
    var locale = Locale("ar")
    val dm = ctx.getResources().getDisplayMetrics()
    val conf = ctx.getResources().getConfiguration()
    conf.setLocale(locale)
    ctx.getResources()
        .updateConfiguration(conf, dm)
    Locale.setDefault(locale)
    ctx.onConfigurationChanged(conf)
}

/**
 * Parses dateString with the supplied format. Text that does not match the pattern returns null
 * instead of throwing.
 */
@SuppressLint("SimpleDateFormat")
fun getDateFromString(dateFormat: SimpleDateFormat, dateString: String?): Date? {
    return try {
        dateFormat.parse(dateString)
    } catch (e: ParseException) {
        null
    }
}


fun Int.dpToPixels(): Int { //Extension Function to get pixels from dp...
    // Uses the system display density and truncates toward zero, so 10 dp at density 2.75 gives
    // 27.5, which becomes 27 pixels.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}


fun hideKeyboard(v: View?) {
    // Does nothing when v is null or has no context. The flag value 0 asks for no special hiding
    // behavior.
    val imm = v?.context?.getSystemService(Context.INPUT_METHOD_SERVICE)
        as InputMethodManager?
    imm?.hideSoftInputFromWindow(v?.windowToken, 0)
}

/**
 * Shorthand that stores the value as a string through its toString. A null value goes to
 * putString(key, null), which the platform treats as removing the key.
 */
fun setData(context: Context, key: String, value: Any?) {
    setData(context, key, value, String::class)
}

/**
 * Registers the file at mPath in the external images media store. The MIME type comes from
 * getMimeType and is null when the extension is unknown.
 */
fun addToGallery(
    ctx: Context,
    mPath: String
) {
    val mimeType = getMimeType(mPath)
    val cv = ContentValues()
    cv.put(
        MediaStore.Images.Media.MIME_TYPE,
        mimeType
    )
    cv.put(MediaStore.Images.Media.DATA, mPath)
    ctx.contentResolver.insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        cv
    )
}


/**
 * Writes one key and commits it synchronously. Boolean::class stores a real boolean and any other
 * class stores value's toString, so a number saved here is read back by getData as a string.
 */
fun <T : Any> setData(context: Context, key: String, value: Any?, type: KClass<T>) {
    with(PreferenceManager.getDefaultSharedPreferences(context).edit()) {
        when (type) {
            Boolean::class -> putBoolean(key, value as Boolean)
            else -> putString(key, value?.toString())
        }
        commit()
    }
}

/**
 * Reads the key as a string and returns null if it was never stored. defaultBooleanValue is only
 * used when a Boolean class is requested.
 */
fun getData(context: Context, key: String, defaultBooleanValue: Boolean = false): Any? {
    return getData(context, key, String::class, defaultBooleanValue)
}

/**
 * Must be called with the same class used in setData. Reading a boolean key as a string, or the
 * reverse, makes SharedPreferences throw ClassCastException.
 */
fun getData(context: Context, key: String, type: KClass<*>, defaultBooleanValue: Boolean = false): Any? {
    with(PreferenceManager.getDefaultSharedPreferences(context)) {
        return when (type) {
            Boolean::class -> getBoolean(key, defaultBooleanValue)
            else -> getString(key, null)
        }
    }
}

fun shareTextIntent(context: Context, text: String) {
    val share = Intent(Intent.ACTION_SEND)
    share.type = "text/plain"
    share.putExtra(Intent.EXTRA_TEXT, text)
    // Opens the system chooser, titled with the share string resource, so the user picks which app
    // receives the plain text.
    context.startActivity(Intent.createChooser(share, context.getString(R.string.share)))
}

/**
 * Accepts text that parses as either a JSON object or a JSON array. For example, "[1,2]" fails the
 * object constructor but passes the array one, so the result is true.
 */
fun isJSONValid(jsonInString: String): Boolean {
    try {
        JSONObject(jsonInString)
    } catch (ex: JSONException) {
        // e.g. in case JSONArray is valid as well...
        try {
            JSONArray(jsonInString)
        } catch (ex1: JSONException) {
            return false
        }

    }

    return true
}


fun String.getRequestJsonBody(): RequestBody {
    // Wraps the string as an OkHttp body with the JSON UTF-8 media type.
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), this)
}

fun getRequestBody(str: String): RequestBody {
    return RequestBody.create(MediaType.parse("text/plain"), str)
}


/**
 * URLEncoder uses form encoding, where a space becomes "+". Replacing that with "%20" gives
 * path-style output, so "a b" becomes "a%20b". A literal "+" in the input is already encoded as
 * %2B, so the replace does not touch it.
 */
fun encodeString(str: String): String {
    return URLEncoder.encode(str, "Utf-8").replace("+", "%20")
}

fun decodeString(str: String): String? {
    // Reverses form encoding, so both "+" and "%20" become a space.
    return URLDecoder.decode(str, "Utf-8")
}


fun getDeviceOsVersion(): String? {
    return Build.VERSION.RELEASE
}

fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // Avoids repeating the brand when the model already begins with it. A manufacturer "Acme" with
    // model "Acme X1" yields "Acme X1", not "Acme Acme X1".
    return if (model.startsWith(manufacturer)) {
        model
    } else {
        String.format("%s %s", manufacturer, model)
    }
}

fun getAndroidDeviceId(context: Context): String? {
    return Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    )
}

fun getTimezone(): String? {
    val zone = TimeZone.getDefault()
    return zone.id
}


/**
 * The dialog is shown first and then made non-cancelable. The caller owns the returned dialog and
 * must dismiss it.
 */
fun showProgressDialog(context: Context, message: String): ProgressDialog {
    val progress = ProgressDialog(context)
    progress.setMessage(message)
    progress.show()
    progress.setCancelable(false)
    return progress
}

/**
 * Convertions
 */
fun String.toResponseServer(): ResponseServer<*>? {
    // Deserializes with the raw ResponseServer class, so Gson does not know the payload type and
    // nested objects come out as its default types, such as LinkedTreeMap.
    return Gson().fromJson<ResponseServer<*>>(this,ResponseServer::class.java)
}


fun validateURL(url: String): String {
    //append "http" scheme, if none exist in url
    return if (!url.startsWith("http://") && !url.startsWith("https://"))
        "http://$url"
    else
        url
}


/**
 * Returns the "1.0" fallback only when the package lookup throws NameNotFoundException.
 */
fun getAppVersion(): String {
    var versionName = "1.0"
    try {
        val pInfo = MyApplication.appContext?.packageManager?.getPackageInfo(MyApplication.appContext?.packageName,0)
        versionName = pInfo?.versionName!!
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return versionName
}


fun getExtension(filePath: String?): String? {
    // Takes the text after the last dot and lowercases it, so "Photo.JPG" gives "jpg". A null
    // path, a path with no dot, or a dot at index 0 such as ".hidden" gives null.
    return filePath?.lastIndexOf(".")?.let { posDot ->
        if (posDot > 0) {
            filePath.substring(posDot + 1).toLowerCase()
        } else null
    }
}


fun clearAllData(ctx: Context) {
    // Removes every key in the default preferences, including all values written by setData.
    val sp = PreferenceManager.getDefaultSharedPreferences(ctx)
    val editor = sp.edit()
    editor.clear()
    editor.commit()
}


fun getMimeType(url: String): String? {
    var type: String? = null
    // MimeTypeMap parses the extension out of the URL. An unknown extension leaves the type null.
    val extension = MimeTypeMap.getFileExtensionFromUrl(url)
    if (extension != null) {
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
    return type
}

/**
 * Returns a pair of flags. Status 200 yields (false, false), each listed code shows UI or
 * navigates and yields (true, false), and any other status yields (true, true) so the caller can
 * show its own generic error. Several branches cast context to Activity.
 */
fun <T> handleServerErrors(
    context: Context,
    responseServer: ResponseServer<T>
): Pair<Boolean, Boolean> {
    if (responseServer.statusCode != 200) {
        when (responseServer.statusCode) {
            // Status 666 offers retry or exit. Retry clears the first-initialize flag and restarts
            // at the splash screen in a fresh task, while exit only finishes the current activity.
            666 -> {
                val errorMessage = context.getString(R.string.server_problem) + " [" + "666" + "]"
                val retry = context.getString(R.string.retry)
                val exit = context.getString(R.string.exit)

                AlertsHelper.showAlertDialogWithResponse(
                    context,
                    false,
                    errorMessage,
                    null,
                    retry,
                    exit,
                    DialogInterface.OnClickListener { dialog, which ->
                        //Splash
                        setData(context, "data_first_app_initliaze", null)
                        val intent = Intent(context, SplashScreenActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        context.startActivity(intent)
                        (context as Activity).finish()
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                        (context as Activity).finish()
                    }
                )?.show()
                return Pair(true, false)
            }
            // Replaces the whole task with the maintenance screen.
            404 -> {
                startUnderMaintenanceActivity(context)
                return Pair(true, false)
            }

            405 -> {
                // Builds a non-cancelable dialog. The positive button opens the store page through
                // openAppInPlayStore, and the negative button only dismisses it, leaving the user
                // on the current screen.
                val alertDialog = AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.force_update_message))
                    .setPositiveButton(context.getString(R.string.update), DialogInterface.OnClickListener { dialog, which -> openAppInPlayStore(context) })
                    .setNegativeButton(context.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    .setCancelable(false)
                    .create()
                alertDialog.show()
                return Pair(true, false)
            }
            400 -> {
                // Both 400 and 403 show an alert whose button finishes the current activity.
                AlertsHelper.showAlert(
                    context,
                    context.getString(R.string.server_problem),
                    context.getString(R.string.ok),
                    DialogInterface.OnClickListener { _, _ -> (context as Activity).finish() }
                )
                return Pair(true, false)
            }

            403 -> {
                AlertsHelper.showAlert(
                    context,
                    context.getString(R.string.unauthorized),
                    context.getString(R.string.ok),
                    DialogInterface.OnClickListener { _, _ -> (context as Activity).finish() }
                )
                return Pair(true, false)
            }

            406 -> {
                // Both 406 and 401 show a toast and then log out, which wipes preferences and
                // returns to the splash screen.
                Toast.makeText(context,context.getString(R.string.server_problem),Toast.LENGTH_LONG).show()
                logout(context)
                return Pair(true, false)
            }

            401 -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.session_expired),
                    Toast.LENGTH_LONG
                ).show()
                logout(context)
                return Pair(true, false)
            }

            else -> {
                return Pair(true, true)
            }
        }
    }
    return Pair(false, false)
}



/**
 * Preferences are cleared first, so the welcome-tour flag written at the end is not wiped. The
 * splash screen starts in a cleared task.
 */
fun logout(context: Context) {
    clearAllData(context)
    val intent = Intent(context, SplashScreenActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    context.startActivity(intent)
    setData(context, "data_first_time_welcome_tour", "1")
}

/**
 * Tries the market scheme handled by the store app first. If no activity handles it, the
 * ActivityNotFoundException leads to the store's web page instead.
 */
fun openAppInPlayStore(context: Context) {
    val packageName = context.packageName
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageName")
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
        )
    }
}


fun openWebPage(url: String, mContext: Context) {
    // Adds a scheme through validateURL before parsing. The intent also carries a boolean extra
    // named new_window.
    val webpage = Uri.parse(validateURL(url))
    val intent = Intent(Intent.ACTION_VIEW, webpage)
    val bundle = Bundle()
    bundle.putBoolean("new_window", true)
    intent.putExtras(bundle)
    mContext.startActivity(intent)
}

/**
 * With no drawable, the bitmap comes from the view's drawing cache; otherwise the drawable must be
 * a BitmapDrawable, or the cast throws. The bitmap is compressed to JPEG at quality 90, and the
 * bytes go to callback synchronously.
 */
fun getByteArrayFromImageView(imageView: ImageView, callback: (ByteArray) -> Unit) {
    val bitmap = if (imageView.drawable == null) {
        imageView.buildDrawingCache()
        imageView.drawingCache.also {
            imageView.buildDrawingCache(false)
        }
    } else {
        (imageView.drawable as BitmapDrawable).bitmap
    }
    val stream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
    callback(stream.toByteArray())
}

fun startUnderMaintenanceActivity(context: Context) {
    val intent = Intent(context, UnderMaintenanceActivity::class.java)
    // The flags clear the current task, so back does not return to earlier screens.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    context.startActivity(intent)
}

/**
 * Adds the fragment into container frameId and, by default, pushes the change onto the back stack
 * so back removes it.
 */
fun AppCompatActivity.addFragment(
    fragment: Fragment,
    frameId: Int,
    addBackStack: Boolean = true
) {
    supportFragmentManager?.run {
        if (addBackStack) {
            inTransaction(true) { add(frameId, fragment) }
        } else {
            inTransaction(false) { add(frameId, fragment) }
        }
    }
}


/**
 * Unlike addFragment, this defaults to no back-stack entry.
 */
fun AppCompatActivity.replaceFragment(
    fragment: Fragment,
    frameId: Int,
    addBackStack: Boolean = false
) {
    supportFragmentManager.run {
        if (addBackStack) {
            inTransaction(true) { replace(frameId, fragment) }
        } else {
            inTransaction(false) { replace(frameId, fragment) }
        }
    }
}

/**
 * Applies func to a new transaction and commits with commitAllowingStateLoss. A commit after state
 * is saved does not throw, but the change can be lost on restore. Back-stack entries are added
 * with an empty name.
 */
inline fun FragmentManager.inTransaction(addBackStack: Boolean, func: FragmentTransaction.() -> FragmentTransaction) {
    if(addBackStack) {
        beginTransaction().func().addToBackStack("").commitAllowingStateLoss()
    }else {
        beginTransaction().func().commitAllowingStateLoss()
    }
}


/**
 * Trims the text before matching it against the platform email pattern.
 */
fun EditText.validateEmail() =
    Patterns.EMAIL_ADDRESS
        .matcher(this.text.toString().trim())
        .matches()

fun EditText.extractText() = this.text.toString().trim()

/**
 * Counts the untrimmed text, unlike extractText, so surrounding spaces count toward the length.
 */
fun EditText.minimumLength(length: Int) = this.text.toString().length >= length

fun List<Any>.listToJsonString(): String {
    return Gson().toJson(this)
}

/**
 * Any parse failure is printed and an empty list is returned, so callers cannot tell bad JSON
 * apart from an empty array.
 */
fun <T : Any> String.jsonToList(typeClass: Class<T>): List<T> {
    return try {
        return Gson().fromJson(this, ListOfJson<T>(typeClass))
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }
}

/**
 * The error state uses white text plus a shake animation loaded from the application context.
 * Otherwise the text turns medium grey with no animation.
 */
fun TextView.setError(msg: String, isError: Boolean = true) {
    text = msg
    if (isError) {
        setTextColor(ContextCompat.getColor(context, R.color.white))
        val shake: Animation = AnimationUtils.loadAnimation(
            MyApplication.appContext, R.anim.shake
        )
        this.startAnimation(shake)
    } else setTextColor(ContextCompat.getColor(context, R.color.medium_grey))
}

/**
 * The pattern gives abbreviated day name, two-digit day, abbreviated month and four-digit year, in
 * the default locale.
 */
@SuppressLint("SimpleDateFormat")
fun Date.toSimpleString(): String {
    return SimpleDateFormat("EEE dd MMM yyyy").format(this)
}

/**
 * Converts from Gson's tree to org.json by serializing to text and parsing it again.
 */
fun JsonObject.toJSONObject(): JSONObject {
     return JSONObject(this.toString())
}

fun LinkedTreeMap<String,Any?>.toJsonString():String {
     return Gson().toJson(this, LinkedHashMap::class.java)
}

fun String.toEditable(): Editable =  Editable.Factory.getInstance().newEditable(this)


fun TextView.changeTextColor(color:Int){
    setTextColor(ContextCompat.getColor(context, color))
}

fun  View.changeBackgroundColor(color: Int){
    setBackgroundColor(ContextCompat.getColor(context, color))
}

/**
 * color is a resource id, resolved with the passed context rather than the view's own.
 */
fun View.changeBackgroundTintColor(color: Int,context: Context) {
    backgroundTintList = ContextCompat.getColorStateList(context, color)
}

/**
 * Divides by 1000 while the value is at least 1000, counting steps to pick the suffix, and formats
 * with US separators and at most two decimals. For example, 1234567 becomes 1.234567 at index 2,
 * giving "1.23 M". 999 gives "999 " with a trailing space, since its suffix is empty.
 */
fun formatNumberValue(value: Float): String {
    var value = value
    val arr = arrayOf("", "K", "M", "B", "T", "P", "E")
    var index = 0
    while (value / 1000f >= 1) {
        value /= 1000f
        index++
    }
    val decimalFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
    decimalFormat.applyPattern("#.##")
    return String.format("%s %s",decimalFormat.format(value),arr[index])

}


/**
 * Plays the default notification sound through the application context. Any exception is printed
 * and swallowed.
 */
fun playNotificationTone() {
    try {
        val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val r = RingtoneManager.getRingtone(MyApplication.appContext!!, notification)
        r.play()
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
}
