/*
 * Declares the Retrofit endpoints, each a POST to a path resolved against the client's base URL.
 * Apart from app/initialize, which sends no body, every call takes a prebuilt RequestBody, and
 * each response is parsed as ResponseServer wrapping a type specific to that endpoint.
 */
package connection

import connection.Responses.ResponseGetMood
import connection.Responses.ResponseInit
import connection.Responses.ResponseMovieByMood
import connection.Responses.ResponseQuestions
import connection.Responses.ResponseServer
import connection.Responses.ResponseSuggestedMovie
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface Services {
    @POST("app/initialize")
    fun appInitializeCall(): Call<ResponseServer<JSONObject?>>

    @POST("user/get_privacy_policy")
    fun getPrivacyPolicyCall(@Body privacyPolicyObject: RequestBody): Call<ResponseServer<Any?>>

    @POST("user/initialize")
    fun userInitializeCall(@Body userInitializeObject: RequestBody): Call<ResponseServer<ResponseInit?>>

    @POST("user/update_settings")
    fun updateSettingsCall(@Body updateSettingObject: RequestBody): Call<ResponseServer<Any?>>

    @POST("mood/get_mood")
    fun getMoodCall(@Body getMoodObject: RequestBody): Call<ResponseServer<ResponseGetMood?>>

    @POST("question/get_questions")
    fun getQuestionsCall(@Body getQuestionObject: RequestBody): Call<ResponseServer<ResponseQuestions?>>

    @POST("movie/get_suggested_movie")
    fun getSuggestedMovieCall(@Body getSuggestedMovieObject: RequestBody): Call<ResponseServer<ResponseSuggestedMovie?>>

    /**
     * Looks up one movie but is parsed into the same ResponseSuggestedMovie type as the
     * suggested-movie call.
     */
    @POST("movie/get_movie_by_id")
    fun getMovieByIdCall(@Body getMovieByIdObject: RequestBody): Call<ResponseServer<ResponseSuggestedMovie?>>

    @POST("movie/get_movie_by_mood")
    fun getMovieByMoodCall(@Body getMovieByMoodObject: RequestBody): Call<ResponseServer<ResponseMovieByMood?>>

    /**
     * Sends a multipart form: a part named data plus a MultipartBody.Part that carries its own
     * name and content, answered with the same mood type as get_mood.
     */
    @Multipart
    @POST("mood/get_mood_by_image")
    fun getMovieByMoodImageCall(
        @Part("data") data: RequestBody,
        @Part formDataParts: MultipartBody.Part
    ): Call<ResponseServer<ResponseGetMood?>>
}
