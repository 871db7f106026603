package connection

import android.content.ContentValues
import android.text.TextUtils
import com.vellavel.MyApplication
import helper.LogHelper
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import security.AES
import security.Encryption
import utils.getAndroidDeviceId
import utils.getAppVersion
import utils.getData
import utils.getDeviceName
import utils.getDeviceOsVersion
import utils.setData

private const val BASE_URL = "https://api.service.example/api/v1/"

/**
 * Sets a retrofit object and initialize all parameters in particular object
 */

fun getRetrofit(): Retrofit {
    val okBuilder = OkHttpClient.Builder()
    okBuilder.readTimeout(120L, TimeUnit.SECONDS)
    okBuilder.connectTimeout(25L, TimeUnit.SECONDS)
    okBuilder.writeTimeout(240L, TimeUnit.SECONDS)
    //add headers
    okBuilder.addInterceptor(
        AddHeadersInterceptor(
            commonHeaders()
        )
    )


    return Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okBuilder.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}


private fun commonHeaders(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    val androidDeviceId = getAndroidDeviceId(MyApplication.appContext!!)
    setData(MyApplication.appContext!!, "android_device_id", androidDeviceId)
    map["deviceid"] = AES.encrypt(JSONObject().put("device_id",androidDeviceId).toString(), Encryption.sk())
    map["version"] = getAppVersion()
    map["User-Agent"] = "Android"
    return map
}


/**
 * Adds the session token (if any) and device information to the given params
 * @param jsonParams request params
 * @return the same params with the common values added
 */
fun addCommonParams(jsonParams: JSONObject?): JSONObject {
    val androidDeviceId = getAndroidDeviceId(MyApplication.appContext!!)
    val decodeToken = getData(MyApplication.appContext!!, "data_token") as String?
    if (!TextUtils.isEmpty(decodeToken)) {
        jsonParams?.put("session_token", decodeToken)
    }
    jsonParams?.put("os_version", getDeviceOsVersion())
    jsonParams?.put("device_name", getDeviceName())
    jsonParams?.put("device_os", "android")
    jsonParams?.put("device_identifier", androidDeviceId)
    return jsonParams!!
}

/**
 * use to encrypt payload of retrofit
 */
fun JSONObject?.addCommonParamsAndReturnBody(): String {
    //step 1 add common params
    val finalParams = addCommonParams(this)
    //step 2 encrypt params and URL-encode them.
    LogHelper.write(" --- Http post parameters ---", finalParams.toString())
    return URLEncoder.encode(AES.encrypt(finalParams.toString(), Encryption.pk()), "UTF-8")
}

/**
 * convert ContentValues to JsonObject
 * use for Content Provider
 */
fun convertContentToJson(contentValues: ContentValues?): JSONObject {
    val resultJson = JSONObject()
    val valueSet = contentValues?.valueSet()
    val entryIterator = valueSet?.iterator()
    while (entryIterator?.hasNext() == true) {
        try {
            val currentValue = entryIterator.next()
            val key = currentValue.key.toString()

            val value = currentValue.value ?: ""

            resultJson.put(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return resultJson
}
