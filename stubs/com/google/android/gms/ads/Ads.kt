/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served in a version
 * whose API matches the app's: the members the app calls, and every load ends in "no fill"
 * through the failure callbacks. Only a test may hand AdLoader native ads to deliver.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.VisibleForTesting
import com.google.android.gms.ads.nativead.NativeAd

internal fun noFill() = LoadAdError(3, "No fill.", "com.google.android.gms.ads")

object MobileAds {
    // Calls onComplete at once on the caller's thread, with no status argument. The SDK's
    // initialize returns first and reports completion later through a listener.
    fun initialize(context: Context, onComplete: () -> Unit) = onComplete()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

/** The banner: a view that shows nothing, as no ad ever fills it. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener = object : AdListener() {}

    /**
     * Reports no fill synchronously inside loadAd. The SDK's banner loads in the background and
     * calls its listener later.
     */
    fun loadAd(request: AdRequest) = adListener.onAdFailedToLoad(noFill())
    fun pause() {}
    fun resume() {}
    fun destroy() {}
}

class AdLoader private constructor(
    private val onNativeAd: (NativeAd) -> Unit,
    private val listener: AdListener
) {
    var isLoading = false
        private set

    /** Delivers the ads a test handed in (up to [maxNumberOfAds]); with none, no fill. */
    fun loadAds(request: AdRequest, maxNumberOfAds: Int) {
        val ads = testAds.take(maxNumberOfAds)
        if (ads.isEmpty()) listener.onAdFailedToLoad(noFill())
        ads.forEachIndexed { i, ad ->
            isLoading = i < ads.lastIndex
            onNativeAd(ad)
        }
    }

    class Builder(context: Context, adUnitId: String) {
        private var onNativeAd: (NativeAd) -> Unit = {}
        private var listener: AdListener = object : AdListener() {}

        fun forNativeAd(onNativeAd: (NativeAd) -> Unit) = apply { this.onNativeAd = onNativeAd }
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(onNativeAd, listener)
    }

    companion object {
        @VisibleForTesting
        var testAds: List<NativeAd> = emptyList()
    }
}
