/*
 * Tests FavoritesActivity against rows written straight into the Repository held by Koin. It
 * covers listing stored favourites, opening one in DetailActivity, removing all from the menu, and
 * the empty text with a reload on resume.
 */
package com.zalravik.wallpapers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalravik.wallpapers.database.Favorite
import com.zalravik.wallpapers.database.Repository
import com.zalravik.wallpapers.views.details.DetailActivity
import com.zalravik.wallpapers.views.favorites.FavoritesActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoritesTest : AppTest() {

    /**
     * Each favourite's json is just its url as a quoted JSON string.
     */
    private fun store(vararg urls: String) = runBlocking {
        val repository = GlobalContext.get().get<Repository>()
        urls.forEach { repository.addToFavorites(Favorite(it, "\"$it\"")) }
    }

    @Test
    fun listsTheStoredFavouritesOpensOneAndRemovesAll() {
        store("https://site.example/a.jpg", "https://site.example/b.jpg")
        val activity = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.pictures_recycler)
        val empty = activity.findViewById<TextView>(R.id.empty_tv)
        // A holder for the second row means the database load has reached the list.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(View.GONE, empty.visibility)
        assertNotNull(activity.supportActionBar)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        // The clicked row passes its url to the detail screen as pic_extra.
        assertEquals("https://site.example/b.jpg", detail.getStringExtra("pic_extra"))

        shadowOf(activity).clickMenuItem(R.id.action_remove_all)
        // Remove all clears the list and brings back the empty text once the deletion returns.
        waitUntil { empty.visibility == View.VISIBLE && list.adapter!!.itemCount == 0 }

        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showsTheEmptyTextAndReloadsOnResume() {
        val controller = Robolectric.buildActivity(FavoritesActivity::class.java).setup()
        val empty = controller.get().findViewById<TextView>(R.id.empty_tv)
        waitUntil { empty.visibility == View.VISIBLE }

        store("https://site.example/a.jpg")
        // A row added while the screen is open shows after a pause and resume, which reloads the
        // list.
        controller.pause().resume()
        waitUntil { empty.visibility == View.GONE }
        assertEquals(1, controller.get().findViewById<RecyclerView>(R.id.pictures_recycler).adapter!!.itemCount)
    }
}
