/*
 * Keeps app-wide SharedPreferences access in companion state. initializeContext must run first,
 * because every other call reads lateinit fields. One shared Editor, created at init, makes all
 * the writes.
 */
package com.zalravik.wallpapers.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint("CommitPrefEdits")
class SessionManager {
    companion object {

        lateinit var context: Context

        private const val PRIVATE_MODE = 0
        private const val PREF_NAME = "ThenmalaApp"

        private const val ISLOGIN = "isLogin"

        lateinit var editor: SharedPreferences.Editor
        lateinit var sharedPref: SharedPreferences

        fun initializeContext(context: Context) {
            this.context = context
            sharedPref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
            editor = sharedPref.edit()
        }

        fun clear() {
            // This wipes every key in this preferences file, not just the click count.
            editor.clear()
            editor.apply()
        }

        //Session Storage

        fun getClickCount(): Int {
            // Returns 1 when nothing is stored, including after clear().
            return sharedPref.getInt(Constants.CLICK_COUNT, 1)
        }

        fun setClickCount(value: Int) {
            editor.putInt(Constants.CLICK_COUNT, value).apply()
        }
    }
}
