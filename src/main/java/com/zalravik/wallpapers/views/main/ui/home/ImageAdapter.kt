/*
 * Feeds the home grid from a list of HomeData rows and chooses a native-ad layout or an image
 * layout for each row by its type. Views are built from view bindings held in one ViewHolder type,
 * and binding branches on the binding's class. The list is replaced whole, and onDestroy releases
 * the ads it holds.
 */
package com.zalravik.wallpapers.views.main.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.databinding.ItemImageBinding
import com.zalravik.wallpapers.databinding.ItemNativeAdBinding
import com.zalravik.wallpapers.extensions.loadImage
import com.zalravik.wallpapers.provider.HomeData

/**
 * The wallpaper grid's rows: "img" rows show the image, "ad" rows the native ad's headline.
 */
class ImageAdapter(
    private val clickListener: ImageClickListener
) : RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

    var imageList: List<HomeData> = emptyList()
        private set

    fun submitList(list: List<HomeData>) {
        imageList = list
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = imageList.size

    /**
     * Any type other than "ad" is shown as an image.
     */
    override fun getItemViewType(position: Int) = if (imageList[position].type == "ad") AD else IMAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            if (viewType == AD) ItemNativeAdBinding.inflate(inflater, parent, false)
            else ItemImageBinding.inflate(inflater, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = imageList[position]
        when (val binding = holder.binding) {
            is ItemNativeAdBinding -> binding.headline.text = item.nativeAd?.headline
            is ItemImageBinding -> {
                binding.viewModel = item.url
                binding.clickListener = clickListener
                // Applies the data-bound url and click listener now, before the image load starts,
                // instead of on the next frame.
                binding.executePendingBindings()
                // Grid cells have no progress bar, and a failed load shows white.
                loadImage(holder.itemView.context, item.url.orEmpty(), binding.imageView, null, R.color.white)
            }
        }
    }

    /** Releases the native ads the rows hold. */
    fun onDestroy() {
        imageList.forEach { it.nativeAd?.destroy() }
    }

    class ViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val IMAGE = 0
        const val AD = 1
    }
}

/**
 * Wraps the lambda so the item layout can call onClick with the row's url.
 */
class ImageClickListener(val clickListener: (url: String) -> Unit) {
    fun onClick(url: String) = clickListener(url)
}
