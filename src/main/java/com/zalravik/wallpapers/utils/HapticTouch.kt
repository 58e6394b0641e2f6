/*
 * Gives the view the short haptic buzz of a key press.
 */
package com.zalravik.wallpapers.utils

import android.view.HapticFeedbackConstants
import android.view.View

fun hapticTouch(view: View) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}
