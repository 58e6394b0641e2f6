/*
 * Binds Favorite rows to image items for a RecyclerView. ListAdapter diffs each submitted list
 * with FavDiffCallback: rows are matched by url and redrawn when the Favorite objects differ by
 * equals. Each view holder binds the url and the shared click listener to the layout and loads the
 * image into it.
 */
package com.zalravik.wallpapers.views.favorites

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.database.Favorite
import com.zalravik.wallpapers.databinding.ItemImageBinding
import com.zalravik.wallpapers.extensions.loadImage
import com.zalravik.wallpapers.views.main.ui.home.ImageClickListener

class FavoritesAdapter(
    private val clickListener: ImageClickListener
) : ListAdapter<Favorite, FavoritesAdapter.FavoritesViewHolder>(FavoritesAdapter.Companion.FavDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritesViewHolder {
        val binding = ItemImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FavoritesViewHolder(binding, clickListener)
    }

    override fun onBindViewHolder(holder: FavoritesViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class FavoritesViewHolder(
        private val binding: ItemImageBinding,
        private val onClick: ImageClickListener
    ) : RecyclerView.ViewHolder(binding.root) {
        var favorite: Favorite? = null
        /**
         * Called again for each recycled holder, so every field set here is overwritten for the
         * new row.
         */
        fun bind(favorite: Favorite) {
            this.favorite = favorite
            binding.viewModel = favorite.url
            binding.clickListener = onClick
            loadImage(itemView.context, favorite.url, binding.imageView, null, R.color.white)
        }
    }

    companion object {
        class FavDiffCallback : DiffUtil.ItemCallback<Favorite>() {
            override fun areItemsTheSame(old: Favorite, new: Favorite): Boolean {
                // Two entries with the same url count as one item, so a moved row is animated
                // instead of removed and reinserted.
                return old.url == new.url
            }

            override fun areContentsTheSame(old: Favorite, new: Favorite): Boolean {
                return old == new
            }
        }
    }
}
