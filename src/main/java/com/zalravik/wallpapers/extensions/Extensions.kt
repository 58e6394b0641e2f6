/*
 * Holds shared helpers for opening a web page, checking connectivity, and loading, sharing and
 * saving wallpapers with Glide. loadImage and saveImage work through Glide callbacks that drive a
 * progress bar. getBitmap and getImageUri suspend and block only on the IO dispatcher. getImageUri
 * builds on getBitmap and writes the image to the cache so it can be handed out as a FileProvider
 * URI.
 */
package com.zalravik.wallpapers.extensions

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.zalravik.wallpapers.views.webview.WebViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

fun openWebView(context: Context, title: String, url: String) {
    // WebViewActivity reads the extra "from" as the page title and "url" as the page it loads.
    context.startActivity(
        Intent(context, WebViewActivity::class.java).putExtra("from", title).putExtra("url", url)
    )
}

fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the info is null, which gives false.
    return manager.activeNetworkInfo?.isConnected == true
}

/** Loads url into imageView, errorDrawable on failure; the progress bar hides when done. */
fun loadImage(context: Context, url: String, imageView: ImageView, progressBar: ProgressBar?, errorDrawable: Int) {
    progressBar?.visibility = View.VISIBLE
    Glide.with(context).load(url).error(errorDrawable).listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            progressBar?.visibility = View.GONE
            // Returning false lets Glide go on to put the error drawable into the view, so this
            // listener only hides the progress bar.
            return false
        }

        override fun onResourceReady(
            resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            progressBar?.visibility = View.GONE
            // Returning false here too means Glide still sets the image itself.
            return false
        }
    }).into(imageView)
}

suspend fun getBitmap(context: Context, url: String?): Bitmap = withContext(Dispatchers.IO) {
    // submit().get() blocks until the bitmap is ready and throws if the load fails, so it must
    // stay off the main thread. The application context keeps the request from ending with an
    // activity.
    Glide.with(context.applicationContext).asBitmap().load(url).submit().get()
}

/** Downloads the image into cache/images and gives its FileProvider content URI. */
suspend fun getImageUri(context: Context, url: String?): Uri {
    val bitmap = getBitmap(context, url)
    return withContext(Dispatchers.IO) {
        // The file name is the same every time, so each call overwrites the previous image, and
        // mkdirs makes the folder on first use.
        val file = File(File(context.cacheDir, "images").apply { mkdirs() }, "wallpaper.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority is the package name plus .fileprovider, and FileProvider rejects a file
        // outside the paths it exposes.
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }
}

/** Downloads the image and saves it to the device's pictures. */
fun saveImage(context: Context, url: String, progressBar: ProgressBar) {
    progressBar.visibility = View.VISIBLE
    Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            progressBar.visibility = View.GONE
            // insertImage returns null when saving fails. The timestamp gives each saved copy a
            // different title.
            val saved = MediaStore.Images.Media.insertImage(
                context.contentResolver, resource, "wallpaper_${System.currentTimeMillis()}", null
            )
            shortToast(context, if (saved != null) "Wallpaper saved to Pictures" else "Could not save the wallpaper")
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            progressBar.visibility = View.GONE
            shortToast(context, "Could not download the wallpaper")
        }

        // Nothing from the bitmap is held, so there is nothing to release.
        override fun onLoadCleared(placeholder: Drawable?) {}
    })
}

fun shortToast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
