/*
 * Shows the details screen for one movie, which is filled either from a JSON Movie passed in the
 * launching intent or by fetching it by id from the server. updateUI draws whichever Movie is
 * current into the views. Both network paths, getMovieById and getNewSuggestedMovie, replace the
 * shared movieObject and call updateUI again, hiding the content layout behind a progress view
 * while the request runs. The buttons bookmark the movie through a local database helper, share
 * it, play its YouTube trailer and, when suggestions are allowed, ask for another movie of the
 * same mood, showing an interstitial ad every showAds-th request.
 */
package com.vellavel

import adapter.StreamsAdapter
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.youtube.player.YouTubePlayer
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.thefinestartist.ytpa.YouTubePlayerActivity
import com.thefinestartist.ytpa.enums.Orientation
import com.thefinestartist.ytpa.enums.Quality
import com.thefinestartist.ytpa.utils.YouTubeThumbnail
import com.thefinestartist.ytpa.utils.YouTubeUrlParser
import connection.ResponseCallback
import connection.Responses.ResponseServer
import connection.Responses.ResponseSuggestedMovie
import connection.ServiceClient
import helper.AlertsHelper
import helper.DbSqlHelper
import kotlinx.android.synthetic.main.activity_movie.*
import model.Movie
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import utils.formatNumberValue
import utils.getData
import utils.handleServerErrors
import utils.openWebPage
import utils.shareTextIntent

class MovieActivity : AppCompatActivity() {
    /**
     * Set only from the "user_session" extra on the movie_object path; suggestion requests are
     * sent only while it is non-null.
     */
    private var userSession: String? = null
    /**
     * Counts suggestion clicks for the lifetime of this activity and is used with showAds to
     * decide when an interstitial is shown.
     */
    private var suggestionCount = 0
    /**
     * The interval between interstitial ads, parsed from the stored "data_show_ads" string in
     * onCreate.
     */
    private var showAds = 0
    private lateinit var dbHandler: DbSqlHelper
    /**
     * The movie currently on screen; it is replaced whenever a server response delivers a new one.
     */
    private var movieObject: Movie? = null
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * Stays false unless the intent carries allow_suggestion "1", so a screen opened by movie_id
     * never shows the suggest button.
     */
    private var enableSuggestMovie = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie)
        showAds = (getData(this, "data_show_ads") as String).toInt()

        //interstitial
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_interstitial_banner)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // Loading again after the ad is closed or fails to load keeps an ad ready for the next
        // showInterstitialAd call.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        val adRequest = AdRequest.Builder()
                .build()
        adMovieView.loadAd(adRequest)


        // A movie passed as JSON is drawn at once with no request, while a bare movie_id is
        // fetched and marked as coming from a push.
        if (intent.hasExtra("movie_object")) {
            movieObject = Gson().fromJson(intent.getStringExtra("movie_object"), Movie::class.java)
            userSession = intent.getStringExtra("user_session")
            if (intent.getStringExtra("allow_suggestion") == "1") {
                enableSuggestMovie = true
            }
            updateUI(movieObject)
        } else if (intent.hasExtra("movie_id")) {
            getMovieById(intent.getStringExtra("movie_id"), true)
        }

        //DB object
        dbHandler = DbSqlHelper(this)

        // dbHandler is created above, before any click can reach this listener.
        IvBookmark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val insertId = movieObject?.let { dbHandler.addBookmark(movie = it) }
                // A null insertId, meaning there was no movie to add, or any non-zero id counts as
                // success; only an id of 0 shows the already-added message. The icon is activated
                // in both cases.
                if (insertId == null || insertId != 0L) {
                    IvBookmark.setActivated(true)
                    Snackbar.make(coordinatorLayout, R.string.successfully_added,
                            Snackbar.LENGTH_LONG).show()
                } else {
                    Snackbar.make(coordinatorLayout, R.string.already_added,
                            Snackbar.LENGTH_LONG).show()
                    IvBookmark.setActivated(true)
                }
            }

        })

        IvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })

        IvShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Builds a title (year) line followed by the movie's share link and passes it to
                // the system share intent.
                val msg = movieObject?.title + " (" + movieObject?.year + ")" + "\n\n" + "Check this movie by clicking on this link:\n " + movieObject?.shareLink
                shareTextIntent(this@MovieActivity, msg)
            }
        })

        IvPlayTrailer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Extracts the video id from the trailer URL and opens it in a landscape-only
                // player with fade animations; the new-task flag starts that player as a new task.
                val videoId = YouTubeUrlParser.getVideoId(movieObject?.trailer!!)
                Intent(this@MovieActivity, YouTubePlayerActivity::class.java).apply {
                    putExtra("video_id", videoId)
                    putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT)
                    putExtra("orientation", Orientation.ONLY_LANDSCAPE)
                    putExtra("show_audio_ui", true)
                    putExtra("handle_error", true)

                    putExtra("anim_enter", R.anim.fade_in)
                    putExtra("anim_exit", R.anim.fade_out)
                }.run {
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(this)
                }
            }

        })

        // This visibility is set once here, from the intent, and is not changed when later movies
        // load.
        if (enableSuggestMovie) {
            BtnSuggestNewMovie.visibility = View.VISIBLE
        } else {
            BtnSuggestNewMovie.visibility = View.GONE
        }

        BtnSuggestNewMovie.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // For example, with showAds = 3 the ad is attempted on the 3rd, 6th and 9th
                // clicks; it is skipped if no ad has loaded yet.
                suggestionCount++
                if (suggestionCount % showAds == 0) {
                    showInterstitialAd()
                }

                if (userSession != null) {
                    // Sends "1" as is_accepted together with the current mood's id, so the server
                    // returns a different movie in the same mood.
                    getNewSuggestedMovie(movieObject?.mood?.id.toString(), userSession.toString(), "1")
                }
            }
        })
    }

    /**
     * Copies every field of the given movie into the views; it is called on first load and after
     * each fetch, so it must overwrite everything the previous movie set.
     */
    fun updateUI(movieObject: Movie?) {
        val videoId = YouTubeUrlParser.getVideoId(movieObject?.trailer!!)
        val trailerUrl = YouTubeThumbnail.getUrlFromVideoId(videoId, Quality.HIGH)


        txtMovieRate.text = movieObject.imdbRating
        // Converts the ten-point IMDb rating to the five-star bar; for example, 7.8 × 5 / 10 = 3.9
        // stars.
        val rating = movieObject.imdbRating?.toFloat()?.times(5)?.div(10)
        if (!rating!!.isNaN()) {
            ratingBarMovie.rating = rating
        }


        // Removes the thousands separators so the count can be parsed; for example, "1,234,567"
        // becomes 1234567f before formatting.
        val votes = movieObject.imdbVotes?.replace(",", "")
        txtVotes.text = "${formatNumberValue(votes?.toFloat()!!)} Votes"

        txtMovieName.text = movieObject.title

        val genreList = movieObject.genres
        // Joins the genre names with " | ", for example "Drama | Crime".
        val gen: String? = genreList?.joinToString(separator = " | ") { it.name.toString() }
        txtMovieGenre.text = gen

        val runtime = movieObject.runtime
        val rated = movieObject.rated

        txtMovieTimeRate.text = "$runtime | $rated"
        txtDirector.text = movieObject.director
        txtActor.text = movieObject.actors
        txtYear.text = movieObject.year
        txtPlot.text = movieObject.plot

        // A mood name not in this list leaves the previous icon in place.
        when (movieObject.mainMoodName?.toLowerCase()) {
            "happy" -> IvMoodIcon.setImageResource(R.drawable.ic_happy)
            "angry" -> IvMoodIcon.setImageResource(R.drawable.ic_angry)
            "sad" -> IvMoodIcon.setImageResource(R.drawable.ic_sad)
            "relaxed" -> IvMoodIcon.setImageResource(R.drawable.ic_relax)
        }

        // The trailer image is the high-quality YouTube thumbnail built from the video id, not the
        // poster.
        Picasso.with(this)
                .load(trailerUrl)
                .placeholder(R.drawable.grey)
                .error(R.drawable.yellow)
                .fit()
                .into(IvMovieTrailer)

        Picasso.with(this)
                .load(movieObject.poster)
                .placeholder(R.drawable.yellow)
                .error(R.drawable.grey)
                .fit()
                .into(IvMoviePoster)

        // Streams are shown in a two-column grid, and tapping one opens its URL in a web page.
        // With no streams, the whole "watch on" section is hidden.
        if (movieObject.streams?.size!! > 0) {
            rvStreams?.layoutManager = GridLayoutManager(this, 2)
            val adapter = StreamsAdapter(context = this)
            rvStreams.adapter = adapter
            adapter.setList(movieObject?.streams?.toMutableList()!!)
            adapter.setOnStreamActionListener { stream ->
                stream.url?.let { openWebPage(it, this@MovieActivity) }
            }
        } else {
            linearWatchOn.visibility = View.GONE
        }


    }

    fun showInterstitialAd() {
        // Does nothing when no ad has finished loading, so a click never waits for an ad.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets Calligraphy apply its font handling to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }


    fun getNewSuggestedMovie(moodId: String, userSessionId: String, isAccepted: String) {
        val contentValues = ContentValues()
        contentValues.put("mood_id", moodId)
        contentValues.put("is_accepted", isAccepted)
        contentValues.put("user_session_id", userSessionId)
        // Hides the movie and shows the spinner until the callback restores them.
        linearMovie.visibility = View.GONE
        relativeProgressBar.visibility = View.VISIBLE
        ServiceClient.getSuggestedMovieCall(contentValues, object : ResponseCallback {
            override fun onSuccess(result: Any?) {
                val serverResponse = result as ResponseServer<ResponseSuggestedMovie>

                // handleServerErrors returns whether the response failed and whether that failure
                // still needs handling here.
                val (isFailure, isUnhandledError) = handleServerErrors(this@MovieActivity, serverResponse)

                if (isFailure) {
                    if (isUnhandledError) {
                        linearMovie.visibility = View.VISIBLE
                        relativeProgressBar.visibility = View.GONE

                        // Status 407 means the server has no more videos to suggest, and 408 means
                        // the daily suggestion limit is used up; each shows its own alert.
                        if (serverResponse.statusCode == 407) {
                            AlertsHelper.showAlert(this@MovieActivity, getString(R.string.ok), getString(R.string.no_more_videos))
                        } else if (serverResponse.statusCode == 408) {
                            AlertsHelper.showAlert(this@MovieActivity, getString(R.string.ok), getString(R.string.daily_limit_exceeded))

                        }
                    }
                } else {
                    linearMovie.visibility = View.VISIBLE
                    relativeProgressBar.visibility = View.GONE
                    movieObject = serverResponse.data?.movie
                    // The bookmark highlight belongs to the previous movie, so it is cleared
                    // before the new one is drawn.
                    IvBookmark.setActivated(false)
                    updateUI(movieObject)
                }
            }

            override fun onFailure(result: Any?) {
                linearMovie.visibility = View.VISIBLE
                relativeProgressBar.visibility = View.GONE
                // The retry action repeats the same request with identical arguments; the other
                // action does nothing.
                AlertsHelper.dialogConnectionError(this@MovieActivity,
                        { },
                        {
                            //try again
                            getNewSuggestedMovie(moodId, userSessionId, isAccepted)
                        })
            }
        })
    }

    /**
     * fromPush adds from_push = "1" to the request; onCreate passes true when the screen is opened
     * with a movie_id extra.
     */
    fun getMovieById(movieId: String, fromPush: Boolean = false) {
        val contentValues = ContentValues()
        contentValues.put("movie_id", movieId)

        if (fromPush) {
            contentValues.put("from_push", "1")
        }
        linearMovie.visibility = View.GONE
        relativeProgressBar.visibility = View.VISIBLE
        ServiceClient.getMovieByIdCall(contentValues, object : ResponseCallback {
            override fun onSuccess(result: Any?) {
                val serverResponse = result as ResponseServer<ResponseSuggestedMovie>

                val (isFailure, isUnhandledError) = handleServerErrors(this@MovieActivity, serverResponse)

                // Only a successful response shows the content and redraws it; any failure has
                // already been dealt with by handleServerErrors.
                if (!isFailure) {
                    linearMovie.visibility = View.VISIBLE
                    relativeProgressBar.visibility = View.GONE
                    movieObject = serverResponse.data?.movie
                    updateUI(movieObject)
                }
            }

            override fun onFailure(result: Any?) {
                // Hides the spinner before offering a retry, which calls getMovieById again with
                // the same id and push flag.
                relativeProgressBar.visibility = View.GONE
                AlertsHelper.dialogConnectionError(this@MovieActivity,
                        { },
                        {
                            //try again
                            getMovieById(movieId, fromPush)
                        })
            }
        })
    }
}
