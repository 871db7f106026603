package com.vellavel

import adapter.BookmarkAdapter
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.View
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import helper.AlertsHelper
import helper.DbSqlHelper
import kotlinx.android.synthetic.main.activity_bookmark.*
import model.Movie
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import utils.shareTextIntent

class BookmarkActivity : AppCompatActivity() {

    /**
     * Stays null when the first database read finds no bookmarks, so every listener registration
     * below and the search filtering then do nothing.
     */
    var mAdapter: BookmarkAdapter? = null
    lateinit var dbHandler: DbSqlHelper
    /**
     * Holds the activity's own list; the adapter only ever receives copies made with
     * toMutableList, so removing from this list does not change what the adapter shows until
     * setList is called again.
     */
    var mLists: ArrayList<Movie> = ArrayList()
    private var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark)

        setSupportActionBar(toolbar)
        assert(supportActionBar != null)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.bookmarks)

        toolbar.setNavigationOnClickListener { finish() }


        val adRequest = AdRequest.Builder()
                .build()
        adBookmarkView.loadAd(adRequest)

        dbHandler = DbSqlHelper(this)
        // Bookmarks are read from the database once, here in onCreate.
        mLists = dbHandler.getAllBookmarks()

        // The adapter is created only in this branch, which is why every later call on mAdapter is
        // null-safe.
        if (mLists.size > 0) {
            linearlayoutEmpty.visibility = View.GONE
            rvBookmarks.visibility = View.VISIBLE

            val layoutManager = LinearLayoutManager(this)
            rvBookmarks?.layoutManager = layoutManager
            rvBookmarks?.setHasFixedSize(true)
            mAdapter = BookmarkAdapter(this)
            rvBookmarks?.adapter = mAdapter
            mAdapter?.setList(mLists.toMutableList())
        } else {
            linearlayoutEmpty.visibility = View.VISIBLE
            rvBookmarks.visibility = View.GONE
        }

        mAdapter?.setOnActionListener {
            val intent = Intent(this@BookmarkActivity, MovieActivity::class.java)
            // The tapped movie's id is handed to MovieActivity under the "movie_id" extra.
            intent.putExtra("movie_id", it.id)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        }


        mAdapter?.setOnDeleteListener {
            // Of the two lambdas, the first does nothing and the second runs the deletion.
            AlertsHelper.dialogWithCancel(
                    this, getString(R.string.ok), getString(R.string.are_u_sure_delete),
                    {},
                    {
                        // The database row is deleted only when the movie has an id, but the entry
                        // below is removed from the list either way.
                        it.id?.let { it1 -> dbHandler.deleteBookmark(it1) }

                        // This removes the first element equal to the tapped movie, using Movie's
                        // equality.
                        mLists.remove(it)
                        // A fresh copy is pushed so the adapter's list never aliases mLists.
                        mAdapter?.setList(mLists.toMutableList())

                        // The empty view and the list swap visibility according to the count after
                        // deletion.
                        if (mLists.size == 0) {
                            linearlayoutEmpty?.visibility = View.VISIBLE
                            rvBookmarks?.visibility = View.GONE
                        } else {
                            linearlayoutEmpty?.visibility = View.GONE
                            rvBookmarks?.visibility = View.VISIBLE
                        }

                        Toast.makeText(this@BookmarkActivity, getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show()
                    }
            )

        }

        mAdapter?.setOnShareListener {
            // For a title of "Heat" and a year of 1995, the text starts "Heat (1995)", followed by
            // a blank line, the prompt and the share link.
            val shareString = it.title + " (" + it.year + ")\n\nCheck this movie by clicking on this link:\n " + it.shareLink

            shareTextIntent(this, shareString)
        }

    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = menu?.findItem(R.id.action_search)?.actionView as SearchView
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Lets the expanded search field take the full toolbar width.
        searchView?.maxWidth = Integer.MAX_VALUE

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                mAdapter?.filter?.filter(query)
                // Returning false lets the SearchView carry out its default submit action after
                // filtering.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Filtering runs on every keystroke as well as on submit.
                mAdapter?.filter?.filter(query)
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
