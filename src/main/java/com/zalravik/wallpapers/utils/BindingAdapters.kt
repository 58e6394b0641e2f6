/*
 * Binding adapter that loads the splash drawable into an ImageView, cropped to a circle; the bound
 * string is ignored.
 */
package com.zalravik.wallpapers.utils

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.zalravik.wallpapers.R

@BindingAdapter("setAppCircleImage")
fun setAppCircleImage(imageView: ImageView, dummy: String) {
    Glide.with(imageView.context).load(R.drawable.splash_image).circleCrop().into(imageView)
}
