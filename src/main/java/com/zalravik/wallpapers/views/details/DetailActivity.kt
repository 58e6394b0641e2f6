package com.zalravik.wallpapers.views.details

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope
import com.ablanco.zoomy.Zoomy
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.base.BaseActivity
import com.zalravik.wallpapers.databinding.ActivityDetailBinding
import com.zalravik.wallpapers.extensions.getBitmap
import com.zalravik.wallpapers.extensions.getImageUri
import com.zalravik.wallpapers.extensions.isNetworkAvailable
import com.zalravik.wallpapers.extensions.loadImage
import com.zalravik.wallpapers.extensions.saveImage
import com.zalravik.wallpapers.extensions.shortToast
import com.zalravik.wallpapers.utils.Constants
import com.zalravik.wallpapers.utils.SessionManager
import com.zalravik.wallpapers.utils.hapticTouch
import java.io.File
import java.io.FileOutputStream
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class DetailActivity : BaseActivity() {

    // Activity
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityDetailBinding.inflate(layoutInflater)
    }
    private val viewModel by viewModel<DetailViewModel>()


    // Vars
    var pic: String? = null
    private var clickedOn: String = ""
    private var permissionCheck = 0
    private var isSave = false


    // Ads
    private var mInterstitialAd: InterstitialAd? = null
    private var mAdIsLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Calling toString on a missing extra yields the text "null", so pic is non-null from here
        // on.
        pic = intent?.getStringExtra(Constants.PIC_EXTRA).toString()

        pic?.let {
            loadImage(
                context = this,
                url = it,
                imageView = binding.image,
                progressBar = binding.progressBar,
                errorDrawable = R.color.black
            )
        }

        // Zoom into image; double tap toggles favorite
        Zoomy.Builder(this).doubleTapListener {
            // A double tap toggles the favorite, just like the heart button.
            viewModel.addOrRemoveFromFavorites(pic)
        }.target(binding.image).register()

        // Check If it's Favorite Picture ?
        viewModel.isFavorite(pic)

        // Observers to check if its favorite then setting its favorite icon
        viewModel.isFavorite.observe(this@DetailActivity) {
            binding.imgFav.setImageResource(if (it) R.drawable.icon_fav else R.drawable.icon_not_fav)

        }

        // Setting Buttons READ - Click Listener
        binding.apply {
            imgShare.setOnClickListener {
                hapticTouch(it)
                // The counter lives in SessionManager, so share, download and set all advance the
                // same count. Once it reaches 2, that tap goes through the interstitial and the
                // count resets to 1. Starting from 1, taps alternate: act directly, then
                // interstitial.
                val clickCount: Int = SessionManager.getClickCount()
                Timber.d("clickCount--> $clickCount")
                // Check if the session value is 2 then show the ad
                if (clickCount == 2) {
                    SessionManager.setClickCount(1)
                    // clickedOn records the pending action so that handleClicks can run it after
                    // the ad closes or fails.
                    clickedOn = "share"
                    showInterstitial()
                } else {
                    SessionManager.setClickCount(clickCount + 1)
                    shareImage(image)
                }
            }

            imgFav.setOnClickListener {
                hapticTouch(it)
                viewModel.addOrRemoveFromFavorites(pic)
            }
            back.setOnClickListener {
                hapticTouch(it)
                finish()
            }
            imgDownLoad.setOnClickListener {
                hapticTouch(it)
                val clickCount: Int = SessionManager.getClickCount()
                Timber.d("clickCount--> $clickCount")
                // Check if the session value is 2 then show the ad
                if (clickCount == 2) {
                    SessionManager.setClickCount(1)
                    clickedOn = "download"
                    showInterstitial()
                } else {
                    SessionManager.setClickCount(clickCount + 1)
                    // checkPermissions and onRequestPermissionsResult both branch on isSave, so it
                    // must be set before the check.
                    isSave = true
                    checkPermissions()
                }
            }

            imgWallpaper.setOnClickListener {
                hapticTouch(it)
                val clickCount: Int = SessionManager.getClickCount()
                Timber.d("clickCount--> $clickCount")
                // Check if the session value is 2 then show the ad
                if (clickCount == 2) {
                    SessionManager.setClickCount(1)
                    clickedOn = "set"
                    showInterstitial()
                } else {
                    SessionManager.setClickCount(clickCount + 1)
                    isSave = false
                    checkPermissions()
                }
            }
        }

        // Ads Functionalities
        setupAdView()
        binding.adView.adListener = object : AdListener() {

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        }
    }

    // Sharing The Image
    private fun shareImage(image: ImageView) {
        // Nothing is shared until the image has loaded; the black error colour has no size.
        val drawable = image.drawable?.takeIf { it.intrinsicWidth > 0 } ?: return
        shareImage(drawable.toBitmap())
    }

    private fun setupAdView() {
        MobileAds.initialize(this) {}
        val adRequest = AdRequest.Builder().build()
        binding.adView.loadAd(adRequest)
    }

    override fun onDestroy() {
        // Zoomy and the banner are released before super.onDestroy, while binding still refers to
        // live views.
        Zoomy.unregister(binding.image)
        binding.adView.destroy()
        super.onDestroy()
    }

    // Permissions

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        /***
         * If request is cancelled, result arrays are empty.
         */
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (isSave) saveImage() else setAsWallpaper()
        } else {
            shortToast(this, getString(R.string.you_need_perm_toast))
        }
    }

    private fun checkPermissions() {
        permissionCheck =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // From Android 10 saving to MediaStore and setting the wallpaper need no storage permission,
        // and newer versions deny it without asking.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isSave) saveImage() else setAsWallpaper()
        } else {
            requestPermission()
        }
    }

    private fun requestPermission() {
        try {
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                // Request code 102 is sent, but the result handler ignores it.
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102
                )
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    // Permissions end --

    // Set image as wallpaper; falls back to setting the bitmap directly if the crop intent fails
    private fun setAsWallpaper() {
        val myWallpaperManager = WallpaperManager.getInstance(applicationContext)
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // This runs on the IO dispatcher. Any failure to build or start the crop intent
                // falls through to the catch block.
                val intent = myWallpaperManager.getCropAndSetWallpaperIntent(getImageUri(this@DetailActivity, pic))
                startActivity(intent)
            } catch (_: Exception) {
                try {
                    // setBitmap blocks while it writes, so it stays on the IO dispatcher.
                    myWallpaperManager.setBitmap(getBitmap(this@DetailActivity, pic))
                } catch (_: Exception) {
                    withContext(Dispatchers.Main) { shortToast(this@DetailActivity, "Could not set the wallpaper") }
                }
            }
        }
    }

    // Save image to gallery
    private fun saveImage() {
        // Only saving is blocked offline, with a toast. Sharing and setting the wallpaper skip
        // this check.
        if (!isNetworkAvailable()) {
            shortToast(this, getString(R.string.no_internet))
            return
        }
        pic?.let { saveImage(this, it, binding.progressBar) }
    }


    override fun onPause() {
        binding.adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resume the AdView.
        binding.adView.resume()

    }
    // Ads configuration

    /**
     * Loads an ad.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()

        // An interstitial is requested only from loadAdIfNeeded or after a dismissal, so the first
        // ad-gated tap never has one ready.
        InterstitialAd.load(this, getString(R.string.download_ads), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Timber.tag("DetailActivity").d("Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    // Clearing the flag in both callbacks lets loadAdIfNeeded try again later.
                    mAdIsLoading = false
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Timber.tag("DetailActivity").d(adError.message)
                    mInterstitialAd = null
                    mAdIsLoading = false
                    val error = "domain: " + adError.domain + ", code: " + adError.code +
                            ", message: " + adError.message
                    Timber.tag("DetailActivity").d(error)
                }
            })
    }

    /**
     * Shows an ad if one has been loaded, otherwise handles the click and loads an ad.
     */
    private fun showInterstitial() {
        // Show the ad if it's ready. Otherwise handle the click right away and load an ad.
        if (mInterstitialAd != null) {
            // The callback is attached right before show, so it targets the ad being shown now.
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Timber.tag("DetailActivity").d("Ad was dismissed.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mInterstitialAd = null

                    // The banner paused when the interstitial opened is resumed here.
                    binding.adView.resume()
                    // The next ad is loaded before the pending action runs, so it can be ready for
                    // the next gated tap.
                    loadAd()
                    handleClicks()

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Timber.tag("DetailActivity").d("Ad failed to show.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mInterstitialAd = null
                    handleClicks()
                }

                override fun onAdShowedFullScreenContent() {
                    Timber.tag("DetailActivity").d("Ad showed fullscreen content.")
                }
            }
            mInterstitialAd?.show(this@DetailActivity)
            // The banner stays paused while the full-screen ad covers it.
            binding.adView.pause()
        } else {
            // With no ad ready, the tap is never lost: the action runs at once and a load starts
            // for next time.
            handleClicks()
            loadAdIfNeeded()
        }
    }

    private fun handleClicks() {
        when (clickedOn) {
            "set" -> {
                isSave = false
                checkPermissions()
            }
            "share" -> {
                shareImage(binding.image)
            }
            "download" -> {
                isSave = true
                checkPermissions()
            }
        }
    }


    /**
     * Loads an interstitial ad if none is loaded or loading.
     */
    private fun loadAdIfNeeded() {
        // Load an ad if one isn't already loaded.
        if (!mAdIsLoading && mInterstitialAd == null) {
            // The flag is set before the request so that repeated taps cannot start parallel
            // loads.
            mAdIsLoading = true
            loadAd()
        }
    }


    // Share
    private fun shareImage(bitmap: Bitmap) {
        val imageToShare = getImageToShare(bitmap) ?: return
        val share = Intent(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_STREAM, imageToShare)
        share.putExtra(Intent.EXTRA_TEXT, "Zalravik Wallpapers")
        share.putExtra(Intent.EXTRA_SUBJECT, "Download cool wallpapers for free")
        share.type = "image/png"
        startActivity(Intent.createChooser(share, "Share Via"))
    }

    private fun getImageToShare(bitmap: Bitmap): Uri? {
        // Every share writes to cache/images/shared_image.png, overwriting the previous file.
        val imagesFolder = File(cacheDir, "images")
        var uri: Uri? = null
        try {
            imagesFolder.mkdirs()
            val file = File(imagesFolder, "shared_image.png")
            val outputStream = FileOutputStream(file)
            // The PNG format is lossless, so Android ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
            outputStream.flush()
            outputStream.close()
            // This authority must match the FileProvider declared in the manifest, and that
            // provider's paths must cover cache/images, or getUriForFile throws.
            uri = FileProvider.getUriForFile(this, "com.zalravik.wallpapers.fileprovider", file)
        } catch (e: Exception) {
            // Any failure to write the file or build the URI ends up here, and uri stays null.
            Toast.makeText(this, "" + e.message, Toast.LENGTH_LONG).show()
        }
        // The result is null when writing failed, and shareImage then opens no chooser.
        return uri
    }
}
