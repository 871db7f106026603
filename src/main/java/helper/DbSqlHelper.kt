/*
 * Keeps the user's bookmarked movies in a local SQLite database with a single bookmarks table.
 * Writes store a Movie's fields as text columns, with the mood reduced to its name and the genre
 * list serialized to JSON via listToJsonString; reads rebuild Movie objects from rows, parsing the
 * JSON back with jsonToList. Uniqueness of movie_id rests on addBookmark checking before it
 * inserts, not on the schema. Most methods open the database, do one operation and close it again,
 * so no connection is held between calls.
 */
package helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import model.Genre
import model.Mood
import model.Movie
import utils.jsonToList
import utils.listToJsonString

/**
 * Database file db_wmm at schema version 1; onCreate runs only when that file does not exist yet.
 */
class DbSqlHelper(context: Context) : SQLiteOpenHelper(context, "db_wmm", null, 1) {

    override fun onCreate(db: SQLiteDatabase?) {

        //CREATES TABLE
        db?.execSQL("CREATE TABLE bookmarks ("
            + "_id Integer PRIMARY KEY ,movie_title TEXT ,movie_genre TEXT ,movie_year TEXT ,movie_poster TEXT ,movie_runtime TEXT ,movie_main_mood TEXT ,movie_mood TEXT ,movie_rated TEXT ,movie_share TEXT ,movie_id TEXT ,sync Integer DEFAULT 0)"
        )
    }

    /**
     * Empty, so raising the version number would leave the existing table and rows as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}


    //BOOKMARKS SECTION
    fun checkIfBookmarkExist(searchItem: String?): Boolean {
        // Does not close the database, which lets addBookmark keep using the same handle after
        // calling this.
        val db = writableDatabase
        // Limit 1 is enough because only presence matters: two rows with the same movie_id still
        // give a count of 1 and the result true.
        val cursor: Cursor = db.query(
            "bookmarks",
            arrayOf("movie_id"),
            "movie_id" +" =?",
            arrayOf(searchItem),
            null,
            null,
            null,
            "1"
        )

        val exists = cursor.count > 0

        cursor.close()
        return exists
    }

    /**
     * Method adds a Bookmark
     */
    fun addBookmark(movie: Movie): Long{
        val db = writableDatabase
        // Returns 0 for an existing bookmark; otherwise insert gives the new row id or -1 on
        // failure, and auto-assigned ids start at 1, so a caller can tell duplicate (0), error
        // (-1) and success (above 0) apart.
        if(checkIfBookmarkExist(movie.id)) return  0

        val cv = ContentValues()
        cv.put("movie_id", movie.id)
        cv.put("movie_title", movie.title)
        cv.put("movie_year", movie.year)
        cv.put("movie_runtime", movie.runtime)
        // Only the mood name is stored, so a loaded Movie gets a Mood holding just that name.
        cv.put("movie_mood", movie.mood?.name)
        cv.put("movie_main_mood", movie.mainMoodName)
        cv.put("movie_share", movie.shareLink)
        cv.put("movie_poster", movie.poster)
        cv.put("movie_rated", movie.rated)
        // The genre list is stored as one JSON text; null genres leave the column null.
        cv.put("movie_genre", movie.genres?.listToJsonString())


        val insert = db.insert("bookmarks", null, cv)
        db.close()
        return insert
    }

    /**
     * Method delete a bookmark based on the movie id
     */
    fun deleteBookmark(movie_id: String): Boolean {
        val db = writableDatabase
        val delete = db.delete(
            "bookmarks",
            "movie_id" +" = ?",
            arrayOf(movie_id)
        )
        db.close()

        // True when at least one row matched; rows sharing the same movie_id are all removed
        // together.
        return delete > 0
    }

    /**
     * Method deletes all rows from the bookmarks table
     */
    fun truncateAllTables()  {
        val db = writableDatabase
        // A null where clause deletes every row but keeps the table, so later inserts still work
        // without onCreate.
        db.delete("bookmarks", null, null)
        db.close()
    }



    /**
     * Method loads entire bookmarks collection
     */
    fun getAllBookmarks(): ArrayList<Movie> {
        val bookmarksList = ArrayList<Movie>()

        val db = readableDatabase


        var bookmarkId: String?
        var movie_id: String?
        var movie_title: String?
        var movie_runtime: String?
        var movie_main_mood: String?
        var movie_share: String?
        var movie_rated: String?
        var movie_year: String?
        var movie_poster: String?
        var movie_mood: String?
        var movie_genre: String?
        var genresObj: List<Genre>?

        val selectAllQuery =
            "SELECT * FROM bookmarks order by _id DESC"

        // _id DESC puts the highest row id first, which for auto-assigned ids is usually the most
        // recent bookmark.
        val cursor = db.rawQuery(selectAllQuery, null)
        // On an empty table moveToFirst returns false, so an empty list is returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                // Columns are looked up by name, so their order in the schema does not matter; _id
                // is read as text into bookmarkId.
                bookmarkId = cursor.getString(cursor.getColumnIndex("_id"))
                movie_id = cursor.getString(cursor.getColumnIndex("movie_id"))
                movie_title = cursor.getString(cursor.getColumnIndex("movie_title"))
                movie_runtime = cursor.getString(cursor.getColumnIndex("movie_runtime"))
                movie_main_mood = cursor.getString(cursor.getColumnIndex("movie_main_mood"))
                movie_share = cursor.getString(cursor.getColumnIndex("movie_share"))
                movie_rated = cursor.getString(cursor.getColumnIndex("movie_rated"))
                movie_year = cursor.getString(cursor.getColumnIndex("movie_year"))
                movie_poster = cursor.getString(cursor.getColumnIndex("movie_poster"))
                movie_mood = cursor.getString(cursor.getColumnIndex("movie_mood"))
                movie_genre = cursor.getString(cursor.getColumnIndex("movie_genre"))
                // A null genre column stays null rather than becoming an empty list.
                genresObj = movie_genre?.jsonToList(Genre::class.java)

                val movie = Movie()
                movie.id = movie_id
                movie.bookmarkId = bookmarkId
                movie.title = movie_title
                movie.shareLink = movie_share
                movie.poster = movie_poster
                movie.runtime = movie_runtime
                movie.year = movie_year
                movie.mainMoodName = movie_main_mood
                movie.rated = movie_rated
                movie.genres = genresObj
                // A fresh Mood carries only the stored name; its other fields keep their defaults.
                val mood = Mood()
                mood.name = movie_mood
                movie.mood = mood

                bookmarksList.add(movie)

            } while (cursor.moveToNext())
        }


        cursor.close()
        db.close()
        return bookmarksList
    }


    //Load all movie_ids a collection
    fun getAllMovieId(): ArrayList<String> {
        val allIdList = ArrayList<String>()

        val db = readableDatabase

        val selectAllQuery = "SELECT * FROM bookmarks"

        // SELECT * but only movie_id is read; with no ORDER BY, the ids come in whatever order
        // SQLite returns them.
        val cursor = db.rawQuery(selectAllQuery, null)
        if (cursor != null && cursor.moveToFirst()) {
            do {
                allIdList.add(cursor.getString(cursor.getColumnIndex("movie_id")))
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return allIdList
    }
}
