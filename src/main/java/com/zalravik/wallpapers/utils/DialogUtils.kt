/*
 * Three helpers build Material alert dialogs in the app's custom style and show them at once. They
 * differ in which buttons appear and in whether the caller supplies the button labels. Each button
 * handler calls dismiss() before it runs the caller's callback.
 */
package com.zalravik.wallpapers.utils

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalravik.wallpapers.R

/**
 * Cancel, or a back press while the dialog is cancelable, closes it without calling
 * onPositiveButtonClick.
 */
fun showLogoutAlert(context: Context, onPositiveButtonClick : () -> Unit) {
    MaterialAlertDialogBuilder(context, R.style.AlertDialogCustom)
        .setPositiveButton("Logout") { dialog, which ->
            dialog.dismiss()
            onPositiveButtonClick()
        }
        .setNegativeButton("Cancel") { dialog, which ->
            dialog.dismiss()
        }
        .setCancelable(true)
        .setTitle("Logout")
        .setMessage("Are you sure you want to logout?")
        .show()
}

/**
 * When cancelable is true, a back press closes the dialog without calling either callback.
 */
fun showCustomAlert(
    title: String,
    msg: String,
    cancelable: Boolean,
    context: Context,
    positiveBtn: String,
    negativeBtn: String,
    onPositiveButtonClick: () -> Unit,
    onNegativeButtonClick: () -> Unit
) {
    MaterialAlertDialogBuilder(context, R.style.AlertDialogCustom)
        .setPositiveButton(positiveBtn) { dialog, _ ->
            dialog.dismiss()
            onPositiveButtonClick.invoke()
        }
        .setNegativeButton(negativeBtn) { dialog, _ ->
            dialog.dismiss()
            onNegativeButtonClick.invoke()
        }
        .setCancelable(cancelable)
        .setTitle(title)
        .setMessage(msg)
        .show()
}

/**
 * There is only an OK button; if cancelable, a back press closes the dialog and skips the
 * callback.
 */
fun showSimpleAlert(
    context: Context,
    title: String,
    msg: String,
    cancelable: Boolean,
    onPositiveButtonClick: () -> Unit) {
    MaterialAlertDialogBuilder(context, R.style.AlertDialogCustom)
        .setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
            onPositiveButtonClick()
        }
        .setCancelable(cancelable)
        .setTitle(title)
        .setMessage(msg)
        .show()
}
