/* Stand-in for Google Mobile Ads' native ad (see ../Ads.kt): a headline to show. */
package com.google.android.gms.ads.nativead

class NativeAd(val headline: String?) {
    /**
     * Does nothing here. The SDK's destroy releases the ad.
     */
    fun destroy() {}
}
