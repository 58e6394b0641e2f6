/*
 * Drives DetailActivity through Robolectric against a wallpaper served from this machine. It
 * checks the heart and double tap against the stored Repository rows, the shared file and its
 * chooser, saving to MediaStore, setting the wallpaper through a shadow, and the click count
 * behind the ad gate. Each test builds the screen with detail, which waits for the image load to
 * finish either way. Several tests try both a good url and one the server lacks.
 */
package com.zalravik.wallpapers

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.zalravik.wallpapers.database.Repository
import com.zalravik.wallpapers.utils.SessionManager
import com.zalravik.wallpapers.views.details.DetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The detail screen: the image, the favourite, and share, download and set behind the ad gate. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DetailTest.Wallpapers::class])
class DetailTest : AppTest() {

    /** Robolectric's own WallpaperManager shadow names an SDK 36 class and cannot load on SDK 35. */
    @Implements(WallpaperManager::class)
    class Wallpapers {
        /**
         * Records the bitmap and whether it was set on the main thread, in static fields that the
         * test reads after waiting.
         */
        @Implementation
        fun setBitmap(bitmap: Bitmap) {
            set = bitmap
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }

        companion object {
            var set: Bitmap? = null
            var onMain = false
        }
    }

    private lateinit var url: String

    /**
     * The default serves the wallpaper and remembers its url, while passing a pic skips that and
     * reuses the running server. The wait ends when a drawable, image or error, is in place and
     * the progress bar is gone.
     */
    private fun detail(pic: String = serveWallpaper().also { url = it }): DetailActivity {
        val intent = Intent(app, DetailActivity::class.java).putExtra("pic_extra", pic)
        val activity = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        val image = activity.findViewById<ImageView>(R.id.image)
        waitUntil { image.drawable != null && activity.findViewById<ProgressBar>(R.id.progress_bar).visibility == View.GONE }
        return activity
    }

    private fun DetailActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Gives the resource id that the heart's current drawable was made from.
     */
    private fun DetailActivity.heart() = shadowOf(findViewById<ImageView>(R.id.img_fav).drawable).createdFromResId

    /**
     * Reads the favourites straight from the Repository held by Koin.
     */
    private fun stored() = runBlocking { GlobalContext.get().get<Repository>().getFavorites().map { it.url } }

    @Test
    fun heartAndDoubleTapToggleTheStoredFavourite() {
        val activity = detail()
        waitUntil { activity.heart() == R.drawable.icon_not_fav }

        activity.tap(R.id.img_fav)
        // Waits for both the icon and the database row, because the write finishes on another
        // thread.
        waitUntil { activity.heart() == R.drawable.icon_fav && stored() == listOf(url) }

        val image = activity.findViewById<ImageView>(R.id.image)
        val start = SystemClock.uptimeMillis()
        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP. These are two taps whose downs are 150 ms
        // apart, inside the standard 300 ms double-tap timeout.
        for ((time, action) in listOf(0 to 0, 50 to 1, 150 to 0, 200 to 1)) {
            image.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, 10f, 10f, 0))
        }
        waitUntil { activity.heart() == R.drawable.icon_not_fav && stored().isEmpty() }

        activity.tap(R.id.back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareWritesTheImageAndOffersItsContentUri() {
        val activity = detail()
        activity.tap(R.id.img_share)

        // This is checked right after the tap with no wait, so the test expects the file to be
        // written before the click returns.
        assertTrue(File(app.cacheDir, "images/shared_image.png").length() > 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        assertEquals(
            "content://com.zalravik.wallpapers.fileprovider/images/shared_image.png",
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString()
        )

        // An image that failed to load leaves nothing to share.
        val failed = detail(url.replaceAfterLast('/', "missing.png"))
        // The server has no context for missing.png and answers 404, so this screen's load ended
        // in the error drawable.
        failed.tap(R.id.img_share)
        assertNull(shadowOf(failed).nextStartedActivity)
    }

    @Test
    fun downloadSavesToPicturesWhenOnlineAndAsksStoragePermissionBeforeAndroid10() {
        val activity = detail()
        activity.tap(R.id.img_down_load)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wallpaper saved to Pictures" }
        // single also proves that exactly one image was inserted.
        val saved = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)

        goOffline()
        activity.tap(R.id.img_down_load)
        // Offline, the tap shows the toast at once without downloading.
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())

        // Forcing SDK_INT to 28 takes the pre-Android 10 path, which asks for write storage
        // permission first. The -1 below is PackageManager.PERMISSION_DENIED.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        activity.tap(R.id.img_down_load)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        activity.onRequestPermissionsResult(102, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        assertEquals(app.getString(R.string.you_need_perm_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setAsWallpaperSetsTheDownloadedImageOffTheMainThread() {
        val activity = detail()
        activity.tap(R.id.img_wallpaper)
        Wallpapers.set = null
        // Robolectric has no crop activity, so the downloaded bitmap is set directly.
        waitUntil { Wallpapers.set != null }
        // The shadow saw the bitmap set off the main thread.
        assertFalse(Wallpapers.onMain)

        // A url the server lacks makes the download fail, which ends in the error toast.
        detail(url.replaceAfterLast('/', "missing.png")).tap(R.id.img_wallpaper)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Could not set the wallpaper" }
    }

    @Test
    fun shareDownloadAndSetShareOneCountAndEverySecondTapStillActs() {
        val activity = detail()
        // From the value read here, the count goes 2, 1 over two shares, then 2 for a set and 1
        // for a download. All three actions share one count, and the chooser still opens on each
        // share whatever the count is.
        val counts = mutableListOf(SessionManager.getClickCount())
        repeat(2) {
            activity.tap(R.id.img_share)
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
            counts += SessionManager.getClickCount()
        }
        activity.tap(R.id.img_wallpaper)
        counts += SessionManager.getClickCount()
        activity.tap(R.id.img_down_load)
        counts += SessionManager.getClickCount()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wallpaper saved to Pictures" }

        assertEquals(listOf(1, 2, 1, 2, 1), counts)
    }
}
