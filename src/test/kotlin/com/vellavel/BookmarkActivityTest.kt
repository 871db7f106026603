/*
 * Drives BookmarkActivity under Robolectric against a database seeded with three bookmarks. Each
 * test reaches the screen the way a user does, through SettingsActivity, then reads rows from the
 * RecyclerView once their holders are bound. The first test checks order, search, opening, sharing
 * and deleting a row; the second deletes the last bookmark and checks the empty view.
 */
package com.vellavel

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import helper.DbSqlHelper
import model.Mood
import model.Movie
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookmarkActivityTest {

    @Before
    fun setUp() {
        // Bookmarks are added in the order 1, 3, 5, so newest-first shows 5, 3, 1.
        val db = DbSqlHelper(RuntimeEnvironment.getApplication())
        // takeIf gives the bookmark with id 5 a null mood, so only 1 and 3 carry Calm.
        for ((id, title) in listOf("1" to "The Sunny Road", "3" to "Grey Winter", "5" to "Breaking Point")) {
            // the last one has no mood, which search passes over
            db.addBookmark(Movie().apply { this.id = id; this.title = title; year = "2016"; mood = Mood().apply { name = "Calm" }.takeIf { id != "5" }; shareLink = "http://movie-app.example/get?movieid=$id" })
        }
    }

    /**
     * Clicks the bookmarks entry in settings and builds BookmarkActivity from the intent settings
     * started, so the extras are the app's own.
     */
    private fun open(): BookmarkActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.linearBookmarks).performClick()
        return Robolectric.buildActivity(BookmarkActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    private fun titles(list: RecyclerView): List<String> {
        // Holders exist only for rows already laid out, so this waits until the last row is bound
        // before every position is read.
        Host.await { list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) }
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtMovieName).text.toString()
        }
    }

    @Test
    fun bookmarksListNewestFirstFilterOpenShareAndDelete() {
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.rvBookmarks)
        // Newest first: ids 5, 3, 1 give Breaking Point, Grey Winter, The Sunny Road.
        assertEquals(listOf("Breaking Point", "Grey Winter", "The Sunny Road"), titles(list))

        val search = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("Grey", false)
        // The filter applies asynchronously, so this waits until only the one match is left.
        Host.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        val row = Host.await { list.findViewHolderForAdapterPosition(0) }.itemView
        row.performClick()
        // Clicking a row starts an activity with the bookmark's id in movie_id.
        assertEquals("3", shadowOf(screen).nextStartedActivity.getStringExtra("movie_id"))
        row.findViewById<View>(R.id.IvShare).performClick()
        // Sharing starts a chooser whose EXTRA_INTENT carries the text: title, year in brackets, a
        // blank line, then the link.
        assertEquals("Grey Winter (2016)\n\nCheck this movie by clicking on this link:\n http://movie-app.example/get?movieid=3",
            shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        row.findViewById<View>(R.id.IvDelete).performClick()
        val (dialog, texts) = Host.dialog()
        assertEquals(true, texts.contains(screen.getString(R.string.are_u_sure_delete)))
        // Only the positive button confirms; the toast and the database check come after its
        // handler has run.
        Host.click(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals(screen.getString(R.string.successfully_deleted), ShadowToast.getTextOfLatestToast())
        // Bookmark 3 is gone, and the database still lists the rest newest first.
        assertEquals(listOf("5", "1"), DbSqlHelper(screen).getAllBookmarks().map { it.id })
        assertEquals(listOf("Breaking Point", "The Sunny Road"), titles(list))
    }

    @Test
    fun deletingTheLastBookmarkShowsTheEmptyView() {
        // Only bookmark 5 is left, so one delete empties the list.
        DbSqlHelper(RuntimeEnvironment.getApplication()).apply { deleteBookmark("1"); deleteBookmark("3") }
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.rvBookmarks)
        Host.await { list.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.IvDelete).performClick()
        Host.click(Host.dialog().first, AlertDialog.BUTTON_POSITIVE)
        // With no rows left, the empty layout shows and the list is hidden.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.linearlayoutEmpty).visibility)
        assertEquals(View.GONE, list.visibility)
        assertEquals(0, DbSqlHelper(screen).getAllBookmarks().size)
    }
}
