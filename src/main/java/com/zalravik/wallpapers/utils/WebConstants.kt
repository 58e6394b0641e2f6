/*
 * Fixed web addresses for the home, courtesy, privacy-policy and terms pages, held as compile-time
 * constants.
 */
package com.zalravik.wallpapers.utils

object WebConstants {
    const val WEB_HOME = "https://site.example/home"
    const val WEB_COURTESY = "https://site.example/courtesy"
    const val WEB_PRIVACY_POLICY = "https://site.example/privacy-policy"
    const val WEB_TERMS = "https://site.example/terms-conditions"
}
