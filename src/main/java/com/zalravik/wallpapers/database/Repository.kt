/*
 * Stores favourites in a one-table SQLite database keyed by url. Each call runs on the IO
 * dispatcher and suspends its caller.
 */
package com.zalravik.wallpapers.database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The favourite wallpapers, in the app's own SQLite database. A null url stands as "", as
 * DetailViewModel stores it.
 */
class Repository(context: Context) {

    /**
     * Version 1 with an empty onUpgrade: the table is only created, by onCreate on the first open.
     */
    private val helper = object : SQLiteOpenHelper(context, "favorites.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE favorites (url TEXT PRIMARY KEY, json TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    suspend fun getFavorites(): List<Favorite> = withContext(Dispatchers.IO) {
        helper.readableDatabase.rawQuery("SELECT url, json FROM favorites", null).use { cursor ->
            generateSequence {
                if (cursor.moveToNext()) Favorite(cursor.getString(0), cursor.getString(1)) else null
            }.toList()
        }
    }

    suspend fun isFavorite(url: String?): Boolean = withContext(Dispatchers.IO) {
        // url is the primary key, so the count is only ever 0 or 1.
        DatabaseUtils.longForQuery(
            helper.readableDatabase, "SELECT COUNT(*) FROM favorites WHERE url = ?", arrayOf(url.orEmpty())
        ) > 0
    }

    suspend fun addToFavorites(favorite: Favorite) = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("url", favorite.url)
            put("json", favorite.json)
        }
        // CONFLICT_REPLACE makes re-adding a url overwrite its json instead of failing, so a url
        // is never stored twice.
        helper.writableDatabase.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    suspend fun removeFromFavorites(url: String?) = withContext(Dispatchers.IO) {
        // Deleting a url that is absent changes nothing and returns 0.
        helper.writableDatabase.delete("favorites", "url = ?", arrayOf(url.orEmpty()))
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        // A null where clause deletes every row.
        helper.writableDatabase.delete("favorites", null, null)
    }
}
