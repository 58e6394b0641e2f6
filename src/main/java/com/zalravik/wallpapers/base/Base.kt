/*
 * Starts the dependency container with one shared Repository and the detail and favourites view
 * models built on it, then preloads an app-open ad. The loaded ad is held in appOpenAd.
 * showAdIfAvailable either shows that ad or, when none is ready, reports completion at once. Every
 * path that uses up or lacks an ad starts a new load, so a later call can find one ready.
 */
package com.zalravik.wallpapers.base

import android.app.Activity
import android.app.Application
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.database.Repository
import com.zalravik.wallpapers.utils.SessionManager
import com.zalravik.wallpapers.views.details.DetailViewModel
import com.zalravik.wallpapers.views.favorites.FavoritesViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import timber.log.Timber

/**
 * single gives every caller the same Repository, so both view models share one database helper.
 */
val appModule = module {
    single { Repository(androidContext()) }
    viewModel { DetailViewModel(get()) }
    viewModel { FavoritesViewModel(get()) }
}

class Base : Application() {

    private var appOpenAd: AppOpenAd? = null

    override fun onCreate() {
        super.onCreate()
        // Koin must be started before anything resolves from appModule, and starting it a second
        // time in the same process throws.
        startKoin {
            androidContext(this@Base)
            modules(appModule)
        }
        SessionManager.initializeContext(this)
        loadAppOpenAd()
    }

    private fun loadAppOpenAd() {
        AppOpenAd.load(this, getString(R.string.app_open_ads), AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Timber.d(loadAdError.message)
                }
            })
    }

    /**
     * Shows the app-open ad when one is loaded and calls back once it is dismissed or fails to
     * show; with none loaded, calls back at once and starts loading one.
     */
    fun showAdIfAvailable(activity: Activity, listener: OnShowAdCompleteListener) {
        // Kotlin cannot smart-cast the mutable field, so it is read once into a local that the
        // null check and the show both use.
        val ad = appOpenAd
        if (ad == null) {
            listener.onShowAdComplete()
            loadAppOpenAd()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = done()
            override fun onAdFailedToShowFullScreenContent(adError: AdError) = done()

            private fun done() {
                // The shown ad is dropped before the listener runs, so it is never shown twice.
                // The listener is told first, and then a fresh load starts.
                appOpenAd = null
                listener.onShowAdComplete()
                loadAppOpenAd()
            }
        }
        ad.show(activity)
    }

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }
}
