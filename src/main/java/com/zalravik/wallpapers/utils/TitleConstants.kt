/*
 * Fixed title strings for the home, courtesy, privacy policy and terms pages.
 */
package com.zalravik.wallpapers.utils

object TitleConstants {
    const val TITLE_HOME = "HOME"
    const val TITLE_COURTESY = "Courtesy"

    const val TITLE_PRIVACY_POLICY = "Privacy Policy"
    const val TITLE_TERMS = "Terms & Conditions"
}
