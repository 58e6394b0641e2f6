/*
 * Shared string constants; CLICK_COUNT is the key for SessionManager's stored click counter.
 */
package com.zalravik.wallpapers.utils

object Constants {
    const val ID_EXTRA = "id_extra"
    const val PIC_EXTRA = "pic_extra"
    const val VIDEOS = "UUPOhQupz3MwGSIBG0OqVnAg"
    const val CLICK_COUNT = "clickCount"
    const val MAIN_STORAGE = "main_storage"
}
