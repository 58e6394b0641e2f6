/*
 * Hosts the main screen and its navigation drawer: a toolbar button opens the drawer, and each
 * drawer item closes it before opening a web page, the favorites screen, the store listing or a
 * share chooser. Rating tries the store app first and falls back to the web listing when no app
 * can take the link. Back presses close an open drawer first and otherwise ask for confirmation
 * before leaving.
 */
package com.zalravik.wallpapers.views.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.view.GravityCompat
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.databinding.ActivityHomeBinding
import com.zalravik.wallpapers.extensions.openWebView
import com.zalravik.wallpapers.utils.TitleConstants
import com.zalravik.wallpapers.utils.showCustomAlert
import com.zalravik.wallpapers.views.favorites.FavoritesActivity
import androidx.appcompat.app.AppCompatActivity

class HomeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityHomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A null tint list lets each menu icon keep its own colors instead of one shared tint.
        binding.navView.itemIconTintList = null
        binding.appBarHome.nav.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
        binding.navView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            when (item.itemId) {

                R.id.navCourtesy -> openWebView(
                    this,
                    TitleConstants.TITLE_COURTESY,
                    "https://app-info.example/courtesy"
                )
                R.id.navFav -> startActivity(Intent(this, FavoritesActivity::class.java))
                R.id.navPrivacy -> openWebView(
                    this,
                    TitleConstants.TITLE_PRIVACY_POLICY,
                    "https://app-info.example/privacy-policy"
                )
                R.id.navRate -> rateApp()
                R.id.navShare -> {
                    // An implicit plain-text send whose subject and body the receiving app reads
                    // from the extras; the chooser lets the user pick a target each time instead
                    // of a default app taking it.
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        val appLink =
                            "I found a cool app to download and set zalravik wallpapers.\n\nDownload Now\nhttps://play.google.com/store/apps/details?id=com.zalravik.wallpapers"
                        putExtra(Intent.EXTRA_SUBJECT, "Zalravik Wallpapers")
                        putExtra(Intent.EXTRA_TEXT, appLink)
                        type = "text/plain"
                    }

                    val shareIntent = Intent.createChooser(sendIntent, "Share via")
                    startActivity(shareIntent)
                }
                R.id.navTerms -> openWebView(
                    this,
                    TitleConstants.TITLE_TERMS,
                    "https://app-info.example/terms-conditions"
                )

                R.id.navWebHome -> openWebView(
                    this,
                    TitleConstants.TITLE_HOME,
                    "https://app-info.example/home"
                )
            }
            // Returning true marks the tapped item as handled and selected; an id not matched by
            // the when block does nothing but still returns true.
            true
        }
    }

    private fun rateApp() {
        // A device with no app for the market scheme throws ActivityNotFoundException from
        // startActivity, so the catch retries with the https listing, which a browser can open.
        try {
            val rateIntent = rateIntentForUrl("market://details")
            startActivity(rateIntent)
        } catch (e: ActivityNotFoundException) {
            val rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details")
            startActivity(rateIntent)
        }
    }

    private fun rateIntentForUrl(url: String): Intent {
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse(
                String.format(
                    "%s?id=%s", url, packageName
                )
            )
        )
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        return intent
    }

    override fun onBackPressed() {
        // The drawer takes the first back press; only with it closed does the exit dialog appear,
        // and only its positive button passes the press on to the default back handling.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) binding.drawerLayout.closeDrawer(
            GravityCompat.START
        )
        else
            showCustomAlert(
                title = "Exit App",
                msg = "Are you sure you want to exit?",
                cancelable = true,
                context = this,
                positiveBtn = "Yes",
                negativeBtn = "No",
                onPositiveButtonClick = {
                    super.onBackPressed()
                },
                onNegativeButtonClick = {

                }
            )


    }


}
