/*
 * Sends each app request to the backend through one Retrofit-generated Services instance and
 * reports the result to a ResponseCallback. Every call except app initialization turns the
 * caller's ContentValues into a JSON body and extends it with common parameters. Each call is then
 * enqueued asynchronously, so every method returns before the request finishes. Any HTTP answer
 * reaches onSuccess, as either the parsed body or the error body parsed with toResponseServer, and
 * onFailure is kept for requests that did not complete. The image call also re-encodes the chosen
 * photo as JPEG and sends it as a multipart part beside the JSON body.
 */
package connection

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.vellavel.MyApplication
import com.vellavel.R
import connection.Responses.ResponseGetMood
import connection.Responses.ResponseInit
import connection.Responses.ResponseMovieByMood
import connection.Responses.ResponseQuestions
import connection.Responses.ResponseServer
import connection.Responses.ResponseSuggestedMovie
import helper.AlertsHelper
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.getRequestJsonBody
import utils.toResponseServer

/**
 * [ServiceClient] creates the object of the [Services] interface and makes every webservice call with it.
 * Common parameters are added to the JSON body of every call except app initialization.
 */
object ServiceClient {

    /**
     * Created once, when ServiceClient is first accessed. Every method below shares this instance,
     * so whatever getRetrofit configures applies to all calls.
     */
    private val services: Services = getRetrofit().create(Services::class.java)

    /**
     * Call is use to initialize app, common params are not added here
     */
    fun appInitializeCall(
        responseCallback: ResponseCallback
    ) {
        // Sent with no body built from caller input, so nothing the caller supplies reaches the
        // server here.
        services.appInitializeCall().enqueue(object : Callback<ResponseServer<JSONObject?>> {
            override fun onResponse(
                call: Call<ResponseServer<JSONObject?>>?,
                responseServer: Response<ResponseServer<JSONObject?>>?
            ) {
                // Retrofit leaves body() null for a non-2xx status, so the raw error body is read
                // and parsed instead. For example, a 401 with a JSON error payload still arrives
                // through onSuccess, as a ResponseServer built from that text. If neither body
                // exists, onSuccess receives null. string() consumes the error stream, so it can
                // be read only once.
                responseCallback.onSuccess(
                    responseServer?.body() ?: responseServer?.errorBody()
                        ?.string()?.toResponseServer()
                )
            }

            // Reached when the request did not complete, such as on no connection or a timeout.
            // The Throwable is dropped, so callers cannot tell the cause.
            override fun onFailure(call: Call<ResponseServer<JSONObject?>>?, t: Throwable?) {
                responseCallback.onFailure()
            }
        })
    }

    /**
     * This call is used to initialize user, here common parameters are added
     */
    fun userInitializeCall(
        mPostParameters: ContentValues?,
        responseCallback: ResponseCallback
    ) {
        // The common parameters are added to the JSON object before getRequestJsonBody wraps it,
        // so they are part of the body that is sent.
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()
        services.userInitializeCall(mBody.getRequestJsonBody())
            .enqueue(object : Callback<ResponseServer<ResponseInit?>> {
                override fun onResponse(
                    call: Call<ResponseServer<ResponseInit?>>?,
                    responseServer: Response<ResponseServer<ResponseInit?>>?
                ) {
                    // As in appInitializeCall, an HTTP error status still ends in onSuccess.
                    // Callers must inspect the ResponseServer contents and not only which callback
                    // ran.
                    responseCallback.onSuccess(
                        responseServer?.body() ?: responseServer?.errorBody()
                            ?.string()?.toResponseServer()
                    )
                }

                override fun onFailure(call: Call<ResponseServer<ResponseInit?>>?, t: Throwable?) {
                    responseCallback.onFailure()
                }
            })
    }

    // Get Question Called to get questions to show for mood
    fun getQuestionsCall(mPostParameters: ContentValues?, responseCallback: ResponseCallback) {
        // Uses the same build-then-wrap order as userInitializeCall. Only the endpoint and the
        // payload type differ.
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()
        services.getQuestionsCall(mBody.getRequestJsonBody()).enqueue(object : Callback<ResponseServer<ResponseQuestions?>> {
            override fun onResponse(
                call: Call<ResponseServer<ResponseQuestions?>>?,
                responseServer: Response<ResponseServer<ResponseQuestions?>>?
            ) {
                responseCallback.onSuccess(
                    responseServer?.body() ?: responseServer?.errorBody()
                        ?.string()?.toResponseServer()
                )
            }

            override fun onFailure(call: Call<ResponseServer<ResponseQuestions?>>?, t: Throwable?) {
                responseCallback.onFailure()
            }
        })
    }

    // Get Suggested Movie Api
    fun getSuggestedMovieCall(mPostParameters: ContentValues?, responseCallback: ResponseCallback){
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()
        services.getSuggestedMovieCall(mBody.getRequestJsonBody()).enqueue(object : Callback<ResponseServer<ResponseSuggestedMovie?>> {
            override fun onResponse(
                call: Call<ResponseServer<ResponseSuggestedMovie?>>?,
                responseServer: Response<ResponseServer<ResponseSuggestedMovie?>>?
            ) {
                responseCallback.onSuccess(
                    responseServer?.body() ?: responseServer?.errorBody()
                        ?.string()?.toResponseServer()
                )
            }

            override fun onFailure(call: Call<ResponseServer<ResponseSuggestedMovie?>>?, t: Throwable?) {
                responseCallback.onFailure()
            }
        })
    }


    // Get Movie by Id Call
    fun getMovieByIdCall(mPostParameters: ContentValues?, responseCallback: ResponseCallback){
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()
        // Parses into the same ResponseSuggestedMovie type as getSuggestedMovieCall, so callers
        // can handle both results with one code path.
        services.getMovieByIdCall(mBody.getRequestJsonBody()).enqueue(object : Callback<ResponseServer<ResponseSuggestedMovie?>> {
            override fun onResponse(
                call: Call<ResponseServer<ResponseSuggestedMovie?>>?,
                responseServer: Response<ResponseServer<ResponseSuggestedMovie?>>?
            ) {
                responseCallback.onSuccess(
                    responseServer?.body() ?: responseServer?.errorBody()
                        ?.string()?.toResponseServer()
                )
            }

            override fun onFailure(call: Call<ResponseServer<ResponseSuggestedMovie?>>?, t: Throwable?) {
                responseCallback.onFailure()
            }
        })
    }

    // GetMovie by mood Api
    fun getMovieByMoodCall(mPostParameters: ContentValues?, responseCallback: ResponseCallback){
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()
        // The mood is carried in the JSON parameters only. getMovieByMoodImageCall is the variant
        // that uploads a photo.
        services.getMovieByMoodCall(mBody.getRequestJsonBody()).enqueue(object : Callback<ResponseServer<ResponseMovieByMood?>> {
            override fun onResponse(
                call: Call<ResponseServer<ResponseMovieByMood?>>?,
                responseServer: Response<ResponseServer<ResponseMovieByMood?>>?
            ) {
                responseCallback.onSuccess(
                    responseServer?.body() ?: responseServer?.errorBody()
                        ?.string()?.toResponseServer()
                )
            }

            override fun onFailure(call: Call<ResponseServer<ResponseMovieByMood?>>?, t: Throwable?) {
                responseCallback.onFailure()
            }
        })
    }

    // Multipart Api for image upload to detect mood and get movie

    fun getMovieByMoodImageCall(mPostParameters: ContentValues?, file_path: String?, responseCallback: ResponseCallback) {
        // The JSON body is built before the try block, so an exception thrown here is not caught
        // by the handler below and propagates to the caller.
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()

        try {
            var call : Call<ResponseServer<ResponseGetMood?>>? = null

            // With a null file_path no request is built or sent, and responseCallback receives
            // neither onSuccess nor onFailure.
            if(file_path!=null){

                val file = File(file_path)

                // BitmapFactory.decodeFile returns null for a file it cannot decode, so compress
                // then throws and the catch below runs.
                val oldBitmap = BitmapFactory.decodeFile(file_path)
                val baos = ByteArrayOutputStream()
                // Re-encodes whatever format was decoded as JPEG at quality 60 out of 100. For
                // example, a PNG at photo.png is sent as JPEG bytes with content type image/jpeg,
                // under the file name photo.png. The full decoded bitmap and the compressed bytes
                // are both held in memory at this point.
                oldBitmap.compress(Bitmap.CompressFormat.JPEG,60, baos)
                val compressedDataByteArray = baos.toByteArray()
                val compressedRequest = RequestBody.create(MediaType.parse("image/jpeg"), compressedDataByteArray)
                // The server receives the image in a form part named "image", alongside the JSON
                // body passed as the first argument below.
                val mParts = MultipartBody.Part.createFormData("image", file.getName(), compressedRequest)

                call = services.getMovieByMoodImageCall(mBody.getRequestJsonBody(), mParts)
            }

            // Non-null only when a file_path was given and every decoding and encoding step above
            // succeeded.
            if (call != null) {

                call.enqueue(object : Callback<ResponseServer<ResponseGetMood?>> {
                    override fun onResponse(call: Call<ResponseServer<ResponseGetMood?>>?, response: Response<ResponseServer<ResponseGetMood?>>?) {
                        // Uses the same body-or-error-body fallback as the JSON-only calls, so an
                        // HTTP error status still reaches onSuccess.
                        responseCallback.onSuccess(
                            response?.body() ?: response?.errorBody()?.string()?.toResponseServer()
                        )
                    }

                    // Network failures end here without a toast. Only exceptions raised while
                    // preparing the upload show the message in the catch block.
                    override fun onFailure(call: Call<ResponseServer<ResponseGetMood?>>?, t: Throwable?) {
                        responseCallback.onFailure()
                    }
                })
            }

        }catch (e : Exception){
            // Any exception from reading, decoding or building the upload ends here with the same
            // toast, and responseCallback gets onFailure. The !! throws if appContext is still null.
            val context = MyApplication.appContext!!
            AlertsHelper.showToast(context, context.getString(R.string.file_extension_not_allowed))
            responseCallback.onFailure()
        }
    }


    /**
     * Follows the same JSON-only path as getMovieByMoodCall but parses into ResponseGetMood, the
     * same payload type the image upload returns.
     */
    fun getMoodCall(mPostParameters: ContentValues?, responseCallback: ResponseCallback){
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()
        services.getMoodCall(mBody.getRequestJsonBody()).enqueue(object : Callback<ResponseServer<ResponseGetMood?>> {
            override fun onResponse(
                call: Call<ResponseServer<ResponseGetMood?>>?,
                responseServer: Response<ResponseServer<ResponseGetMood?>>?
            ) {
                responseCallback.onSuccess(
                    responseServer?.body() ?: responseServer?.errorBody()
                        ?.string()?.toResponseServer()
                )
            }

            override fun onFailure(call: Call<ResponseServer<ResponseGetMood?>>?, t: Throwable?) {
                responseCallback.onFailure()
            }
        })
    }

    // Update Settings Api
    fun updateSettings(mPostParameters: ContentValues?, responseCallback: ResponseCallback){
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()
        // ResponseServer<Any?> leaves the payload without a compile-time type, so callers must
        // check and cast it themselves.
        services.updateSettingsCall(mBody.getRequestJsonBody()).enqueue(object : Callback<ResponseServer<Any?>>{
            override fun onResponse(call: Call<ResponseServer<Any?>>?, responseServer: Response<ResponseServer<Any?>>?){
                // Any HTTP status comes back through onSuccess, so a rejected settings update is
                // visible only in the ResponseServer contents.
                responseCallback.onSuccess(
                    responseServer?.body() ?: responseServer?.errorBody()
                        ?.string()?.toResponseServer()
                )
            }

            override fun onFailure(call: Call<ResponseServer<Any?>>?, t: Throwable?) {
                responseCallback.onFailure()
            }
        })
    }

    // Privacy Policy
    fun getPrivacyPolicy(mPostParameters: ContentValues?, responseCallback: ResponseCallback){
        val mBody = convertContentToJson(mPostParameters).addCommonParamsAndReturnBody()
        // The privacy policy request also carries the common parameters, and its payload is
        // untyped as in updateSettings.
        services.getPrivacyPolicyCall(mBody.getRequestJsonBody()).enqueue(object : Callback<ResponseServer<Any?>>{
            override fun onResponse(call: Call<ResponseServer<Any?>>?, responseServer: Response<ResponseServer<Any?>>?){
                responseCallback.onSuccess(
                    responseServer?.body() ?: responseServer?.errorBody()
                        ?.string()?.toResponseServer()
                )
            }

            override fun onFailure(call: Call<ResponseServer<Any?>>?, t: Throwable?) {
                // Same as the other calls: the cause is discarded and only onFailure is signalled.
                responseCallback.onFailure()
            }
        })
    }

}
