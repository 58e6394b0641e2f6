/*
 * Mutable record that pairs a type string with an optional URL and an optional native ad.
 */
package com.zalravik.wallpapers.provider

import com.google.android.gms.ads.nativead.NativeAd

data class HomeData(
    var type: String,
    var url: String?,
    var nativeAd: NativeAd?
)
