/*
 * Tests WebViewActivity, built with a title and a page url as extras, and then the alert helpers
 * and GalleryFragment, both hosted in that activity. The web test checks the settings, navigation
 * inside the view through the WebViewClient, the progress bar when a page finishes, and the back
 * button. The dialog test records which callbacks each pressed button runs.
 */
package com.zalravik.wallpapers

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalravik.wallpapers.utils.showCustomAlert
import com.zalravik.wallpapers.utils.showLogoutAlert
import com.zalravik.wallpapers.utils.showSimpleAlert
import com.zalravik.wallpapers.views.main.ui.gallery.GalleryFragment
import com.zalravik.wallpapers.views.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The web page screen, the dialog helpers and the gallery fragment. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {

    /**
     * Sets the same "from" and "url" extras that openWebView sets.
     */
    private fun webPage(): WebViewActivity {
        val intent = Intent(app, WebViewActivity::class.java)
            .putExtra("from", "Courtesy").putExtra("url", "https://app-info.example/courtesy")
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun webPageShowsTitleLoadsUrlInItsOwnViewAndCloses() {
        val activity = webPage()
        val web = activity.findViewById<WebView>(R.id.webview_sec)
        assertEquals("Courtesy", activity.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertEquals("https://app-info.example/courtesy", shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // Returning true means the activity handles the link itself and loads it in the same
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app-info.example/next"))
        assertEquals("https://app-info.example/next", shadowOf(web).lastLoadedUrl)
        // Finishing a page hides the loading bar.
        client.onPageFinished(web, "https://app-info.example/next")
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress_bar2).visibility)

        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dialogHelpersRunOnlyThePressedButtonsCallback() {
        val activity = webPage()
        val calls = mutableListOf<String>()
        // Presses a button on the newest dialog and waits until that dialog closes, so the next
        // helper's dialog becomes the latest one.
        fun press(button: Int) {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(button).performClick()
            waitUntil { !dialog.isShowing }
        }
        // The negative press records "no" and the positive press records "yes", so the first
        // lambda runs for positive and the second for negative.
        showCustomAlert("Exit App", "Sure?", true, activity, "Yes", "No", { calls += "yes" }, { calls += "no" })
        press(AlertDialog.BUTTON_NEGATIVE)
        showCustomAlert("Exit App", "Sure?", true, activity, "Yes", "No", { calls += "yes" }, { calls += "no" })
        press(AlertDialog.BUTTON_POSITIVE)
        // The negative button runs no callback, so only the positive press records logout.
        showLogoutAlert(activity) { calls += "logout" }
        press(AlertDialog.BUTTON_NEGATIVE)
        showLogoutAlert(activity) { calls += "logout" }
        press(AlertDialog.BUTTON_POSITIVE)
        showSimpleAlert(activity, "Saved", "Done", true) { calls += "ok" }
        press(AlertDialog.BUTTON_POSITIVE)

        assertEquals(listOf("no", "yes", "logout", "ok"), calls)
    }

    @Test
    fun galleryShowsItsViewModelsText() {
        val activity = webPage()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, GalleryFragment()).commitNow()
        // The view may not exist on the first check, hence the safe call, and the wait covers text
        // that arrives after the fragment is added.
        waitUntil { activity.findViewById<TextView>(R.id.text_gallery)?.text == "This is gallery Fragment" }
    }
}
