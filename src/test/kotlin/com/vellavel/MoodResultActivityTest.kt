/*
 * Tests MoodResultActivity, built from a hand-made mood_detection JSON, against Host's server
 * after sign-in. Accepting the shown mood or rejecting it and picking another opens MovieActivity
 * and finishes the result screen. One session id is reused across screens to use up its movies
 * until the no-more-videos alert shows.
 */
package com.vellavel

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import model.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import progress.CircularProgressView

@RunWith(RobolectricTestRunner::class)
class MoodResultActivityTest {

    @Before
    fun setUp() {
        Host.start()
        Host.signIn()
    }

    /**
     * The JSON carries the session id, the mood's id and name, the main mood and a fixed 80
     * percent.
     */
    private fun result(session: Int, moodId: String, name: String, main: String): MoodResultActivity {
        val detection = "{\"user_session_id\":$session,\"mood\":{\"id\":\"$moodId\",\"name\":\"$name\"},\"main_mood\":\"$main\",\"percentage\":80}"
        return Robolectric.buildActivity(MoodResultActivity::class.java, Intent().putExtra("mood_detection", detection)).setup().get()
    }

    /**
     * Waits for the next started activity, checks it is the movie screen and that the result
     * screen is closing, then decodes the movie from its extra.
     */
    private fun movieOpened(screen: MoodResultActivity): Movie {
        val next = Host.await { shadowOf(screen).nextStartedActivity }
        assertEquals(MovieActivity::class.java.name, next.component!!.className)
        assertTrue(screen.isFinishing)
        return Gson().fromJson(next.getStringExtra("movie_object"), Movie::class.java)
    }

    @Test
    fun acceptOpensAMovieOfTheDetectedMood() {
        val screen = result(9001, "4", "Calm", "Relaxed")
        // The percentage shows as text with " %" and as the progress of the circle.
        assertEquals("80 %", screen.findViewById<TextView>(R.id.txtMoodPercentage).text.toString())
        assertEquals(80, screen.findViewById<CircularProgressView>(R.id.circularMood).progress)
        // The main mood picks the icon: Relaxed maps to ic_relax.
        assertEquals(R.drawable.ic_relax, shadowOf(screen.findViewById<ImageView>(R.id.IvMoodType).drawable).createdFromResId)
        assertEquals("Calm", screen.findViewById<TextView>(R.id.txtMoodName).text.toString())
        screen.findViewById<ImageView>(R.id.IvAccept).performClick()
        assertEquals("Quiet Waters", movieOpened(screen).title)
    }

    @Test
    fun rejectSendsThePickedMoodAndAnUnknownMoodShowsNoName() {
        val screen = result(9002, "9", "Bored", "bored")
        // An unknown main mood falls back to ic_notification and the mood name stays empty.
        assertEquals(R.drawable.ic_notification, shadowOf(screen.findViewById<ImageView>(R.id.IvMoodType).drawable).createdFromResId)
        assertEquals("", screen.findViewById<TextView>(R.id.txtMoodName).text.toString())
        // Reject opens the mood list; the search leaves one mood, and its movie opens.
        Host.pickMood(screen, R.id.IvReject, "fur")
        assertEquals("Breaking Point", movieOpened(screen).title)
    }

    @Test
    fun sessionWithNoMovieLeftShowsItsAlert() {
        // Session 9003 gives Quiet Waters and then Slow Sunday; the third accept below finds
        // nothing left.
        assertEquals("Quiet Waters", movieOpened(result(9003, "4", "Calm", "relaxed").apply { findViewById<ImageView>(R.id.IvAccept).performClick() }).title)
        assertEquals("Slow Sunday", movieOpened(result(9003, "4", "Calm", "relaxed").apply { findViewById<ImageView>(R.id.IvAccept).performClick() }).title)
        val screen = result(9003, "4", "Calm", "relaxed")
        screen.findViewById<ImageView>(R.id.IvAccept).performClick()
        val (dialog, texts) = Host.dialog()
        assertTrue(texts.contains(screen.getString(R.string.no_more_videos)))
        // After the alert the accept button works again.
        assertTrue(screen.findViewById<ImageView>(R.id.IvAccept).isEnabled)
        Host.click(dialog, AlertDialog.BUTTON_NEUTRAL)
    }
}
