/*
 * Tests MovieActivity two ways: opened by a movie id, where it loads details from Host's server,
 * and opened from a mood pick, where it can suggest further movies of that session. The first test
 * checks the formatted details and each action: streams, bookmark, share and trailer. The second
 * suggests until the session runs out and the no-more-videos alert shows over the still-visible
 * movie.
 */
package com.vellavel

import android.content.Intent
import android.support.design.widget.CoordinatorLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.thefinestartist.ytpa.YouTubePlayerActivity
import helper.DbSqlHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MovieActivityTest {

    @Before
    fun setUp() {
        Host.start()
        Host.signIn()
    }

    /**
     * Reads a TextView's text as a String.
     */
    private fun text(screen: MovieActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun movieByIdShowsItsDetailsAndItsActionsWork() {
        // Only movie_id is passed, so the details must come from the server; the name being filled
        // marks the load as done.
        val screen = Robolectric.buildActivity(MovieActivity::class.java, Intent().putExtra("movie_id", "1")).setup().get()
        Host.await { text(screen, R.id.txtMovieName).takeIf { it.isNotEmpty() } }
        // Prints the screen's texts to the test output.
        Host.show(screen)
        assertEquals("The Sunny Road", text(screen, R.id.txtMovieName))
        assertEquals("7.8", text(screen, R.id.txtMovieRate))
        // The bar holds half the ten-point rate: 7.8 shows as 3.9 stars.
        assertEquals(3.9f, screen.findViewById<RatingBar>(R.id.ratingBarMovie).rating, 0.01f)
        // Votes are shown in millions with two decimals.
        assertEquals("1.23 M Votes", text(screen, R.id.txtVotes))
        assertEquals("Comedy | Family", text(screen, R.id.txtMovieGenre))
        assertEquals("108 min | PG", text(screen, R.id.txtMovieTimeRate))
        assertEquals("Ann Brook", text(screen, R.id.txtDirector))
        assertEquals("Tom Hale, Mia Rowe", text(screen, R.id.txtActor))
        assertEquals("2016", text(screen, R.id.txtYear))
        assertEquals("Two friends cross the country in an old van.", text(screen, R.id.txtPlot))
        assertEquals(R.drawable.ic_happy, shadowOf(screen.findViewById<ImageView>(R.id.IvMoodIcon).drawable).createdFromResId)
        // Opened by id, with no suggestion flag, the screen hides the suggest button.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.BtnSuggestNewMovie).visibility)

        val streams = screen.findViewById<RecyclerView>(R.id.rvStreams)
        assertEquals(2, streams.adapter!!.itemCount)
        // The second stream row opens its link.
        Host.await { streams.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        assertEquals("http://streams.example/hulu/1", shadowOf(screen).nextStartedActivity.dataString)

        val coordinator = screen.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        screen.findViewById<View>(R.id.IvBookmark).performClick()
        // The confirmations appear as text inside the coordinator layout, so the test polls that
        // layout's texts.
        Host.await { Host.texts(coordinator).takeIf { it.contains(screen.getString(R.string.successfully_added)) } }
        screen.findViewById<View>(R.id.IvBookmark).performClick()
        // A second bookmark click is answered with already_added and adds no second row.
        Host.await { Host.texts(coordinator).takeIf { it.contains(screen.getString(R.string.already_added)) } }
        // The bookmark icon is activated once the movie is saved.
        assertTrue(screen.findViewById<View>(R.id.IvBookmark).isActivated)
        assertEquals(listOf("The Sunny Road"), DbSqlHelper(screen).getAllBookmarks().map { it.title })

        screen.findViewById<View>(R.id.IvShare).performClick()
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Same share format as in the bookmarks list: title (year), blank line, link.
        assertEquals("The Sunny Road (2016)\n\nCheck this movie by clicking on this link:\n http://movie-app.example/get?movieid=1",
            share.getStringExtra(Intent.EXTRA_TEXT))

        screen.findViewById<View>(R.id.IvPlayTrailer).performClick()
        val trailer = shadowOf(screen).nextStartedActivity
        assertEquals(YouTubePlayerActivity::class.java.name, trailer.component!!.className)
        // The trailer opens the YouTube player activity with the movie's video id.
        assertEquals("sunRoad01x", trailer.getStringExtra("video_id"))
    }

    @Test
    fun suggestNewMovieLoadsTheNextOfTheSessionUntilNoneIsLeft() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.pickMood(main, R.id.manuallyLinear, "cheer")
        // MovieActivity is built from the intent the mood pick started, so it has the session and
        // the suggestion flag.
        val screen = Robolectric.buildActivity(MovieActivity::class.java, Host.await { shadowOf(main).nextStartedActivity }).setup().get()
        assertEquals("The Sunny Road", text(screen, R.id.txtMovieName))
        val suggest = screen.findViewById<View>(R.id.BtnSuggestNewMovie)
        assertEquals(View.VISIBLE, suggest.visibility)

        suggest.performClick()
        // A suggestion loads the next movie in place; the wait ends when its name shows.
        Host.await { text(screen, R.id.txtMovieName).takeIf { it == "Laugh Out Loud" } }
        // The second movie shows no watch-on section.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.linearWatchOn).visibility)
        suggest.performClick()
        val (dialog, texts) = Host.dialog()
        assertTrue(texts.contains(screen.getString(R.string.no_more_videos)))
        // When no movie is left the alert shows and the current movie stays on screen.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.linearMovie).visibility)
        Host.click(dialog, AlertDialog.BUTTON_NEUTRAL)
    }
}
