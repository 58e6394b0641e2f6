/*
 * Tests HomeActivity: the wallpaper grid built from the raw images list, native ads placed into it
 * at computed offsets, the offline path that skips ads, the drawer's items, and the back button's
 * order of drawer then dialog. Ads come from AdLoader.testAds, static state that each test sets
 * and the After method clears.
 */
package com.zalravik.wallpapers

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.navigation.NavigationView
import com.zalravik.wallpapers.views.details.DetailActivity
import com.zalravik.wallpapers.views.favorites.FavoritesActivity
import com.zalravik.wallpapers.views.main.HomeActivity
import com.zalravik.wallpapers.views.main.ui.home.ImageAdapter
import com.zalravik.wallpapers.views.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun grid(activity: HomeActivity) = activity.findViewById<RecyclerView>(R.id.due_today_recycler)

    /**
     * Reads one wallpaper url per line of the raw images resource, in grid order.
     */
    private fun rawUrls() = app.resources.openRawResource(R.raw.images).bufferedReader().readLines()

    @After
    fun noAds() {
        // testAds is static, so it is emptied after each test to keep ads out of the next one.
        AdLoader.testAds = emptyList()
    }

    @Test
    fun gridShowsEveryWallpaperAndTapOpensItsDetail() {
        val activity = home()
        val grid = grid(activity)
        waitUntil { grid.findViewHolderForAdapterPosition(0) != null }

        // With no ads, the rows are exactly the raw urls in file order, laid out in a three-column
        // grid.
        assertEquals(rawUrls(), (grid.adapter as ImageAdapter).imageList.map { it.url })
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress_bar).visibility)

        // Tapping the second cell opens DetailActivity with that row's url as pic_extra.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, started.component!!.className)
        assertEquals(rawUrls()[1], started.getStringExtra("pic_extra"))
    }

    @Test
    fun deliveredNativeAdsBecomeFullWidthRowsAtTheComputedOffsets() {
        AdLoader.testAds = listOf(NativeAd("First ad"), NativeAd("Second ad"))
        val grid = grid(home())
        // The rows are read with no wait, so the ads must already be in place when setup returns.
        val rows = (grid.adapter as ImageAdapter).imageList
        val lookup = (grid.layoutManager as GridLayoutManager).spanSizeLookup

        // 12 wallpapers, 2 ads: each ad follows (12 / 2 / 3) * 3 = 6 wallpapers.
        assertEquals(rawUrls().size + 2, rows.size)
        // Rounding 12 / 2 = 6 down to a multiple of 3 keeps each ad at the start of a row. Index 6
        // begins the third row and wallpapers 7 to 12 fill two more rows, so the second ad lands
        // at 13.
        assertEquals(listOf(6, 13), rows.indices.filter { rows[it].type == "ad" })
        assertEquals("Second ad", rows[13].nativeAd!!.headline)
        // An ad row spans all 3 columns, and a wallpaper spans 1.
        assertEquals(listOf(3, 1), listOf(lookup.getSpanSize(6), lookup.getSpanSize(7)))
    }

    @Test
    fun offlineShowsThePlainListWithoutAskingForAds() {
        AdLoader.testAds = listOf(NativeAd("Ad"))
        // Offline, no ad is requested even though one is ready, and the list holds only the plain
        // urls.
        goOffline()
        val activity = home()

        assertEquals(rawUrls(), (grid(activity).adapter as ImageAdapter).imageList.map { it.url })
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress_bar).visibility)
    }

    // Robolectric draws nothing, so the tests run the drawer's slide themselves (computeScroll).
    @Test
    fun drawerItemsCloseItAndOpenTheirScreens() {
        val activity = home()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Opens the drawer from the nav button, picks the item, waits for the item to close the
        // drawer, and returns the activity that the item started.
        fun choose(id: Int): Intent {
            activity.findViewById<View>(R.id.nav).performClick()
            waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
            menu.performIdentifierAction(id, 0)
            waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
            return shadowOf(activity).nextStartedActivity
        }
        // Each web item opens WebViewActivity with its title as "from" and its page as "url".
        val pages = mapOf(
            R.id.navWebHome to ("HOME" to "https://app-info.example/home"),
            R.id.navCourtesy to ("Courtesy" to "https://app-info.example/courtesy"),
            R.id.navPrivacy to ("Privacy Policy" to "https://app-info.example/privacy-policy"),
            R.id.navTerms to ("Terms & Conditions" to "https://app-info.example/terms-conditions")
        )
        for ((id, page) in pages) {
            val web = choose(id)
            assertEquals(WebViewActivity::class.java.name, web.component!!.className)
            assertEquals(page, web.getStringExtra("from") to web.getStringExtra("url"))
        }
        assertEquals(FavoritesActivity::class.java.name, choose(R.id.navFav).component!!.className)

        // The share item offers a chooser titled "Share via" whose text ends with the app's store
        // listing query.
        val share = choose(R.id.navShare)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("Share via", share.getStringExtra(Intent.EXTRA_TITLE))
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith("details?id=com.zalravik.wallpapers"))

        // Rate first opens the market URI directly.
        assertEquals(Uri.parse("market://details?id=com.zalravik.wallpapers"), choose(R.id.navRate).data)
        // With no market app, the store's web page opens instead.
        shadowOf(app).checkActivities(true)
        // checkActivities makes starting an unresolvable intent throw. The market intent therefore
        // fails, and the activity falls back to the store's web URL, which resolves to the fake
        // browser registered here.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalravik.wallpapers"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        assertEquals(web.data, choose(R.id.navRate).data)
    }

    @Test
    fun backClosesTheDrawerThenAsksBeforeLeaving() {
        val activity = home()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        // With the drawer open, back only closes the drawer and the activity stays.
        activity.onBackPressed()
        waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        // The next back shows the exit dialog, and its negative button only dismisses it.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { !dialog.isShowing }
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }
}
