/*
 * Shows the saved favorites in a list and opens the detail screen when a picture is tapped.
 * onResume asks the view model to reload, and the observers set in onCreate redraw the list and
 * the empty-text visibility each time its LiveData posts. The remove-all menu item clears the
 * store through the view model, which reloads afterward.
 */
package com.zalravik.wallpapers.views.favorites

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.base.BaseActivity
import com.zalravik.wallpapers.databinding.ActivityFavoritesBinding
import com.zalravik.wallpapers.utils.Constants
import com.zalravik.wallpapers.utils.hapticTouch
import com.zalravik.wallpapers.views.details.DetailActivity
import com.zalravik.wallpapers.views.main.ui.home.ImageClickListener
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FavoritesActivity : BaseActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityFavoritesBinding.inflate(layoutInflater) }
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<FavoritesViewModel>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // Each posted list builds a new adapter; a click passes the picture value to
        // DetailActivity under PIC_EXTRA.
        viewModel.favorites.observe(this) { list ->
            val adapter = FavoritesAdapter(ImageClickListener {
                startActivity(Intent(this, DetailActivity::class.java).apply {
                    putExtra(Constants.PIC_EXTRA, it)
                })
            })
            binding.picturesRecycler.adapter = adapter
            adapter.submitList(list)
        }
        viewModel.isEmpty.observe(this) { empty ->
            binding.emptyTv.visibility = if (empty) View.VISIBLE else View.GONE
        }
        binding.back.setOnClickListener {
            hapticTouch(it)
            finish()
        }
    }

    /**
     * Reloading here, and not only in onCreate, means favorites changed while another screen was
     * on top show up on return.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getFavorites()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.favorites_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_remove_all -> viewModel.deleteAll()
        }
        // The super call still runs after deleteAll, and its result is what this method returns.
        return super.onOptionsItemSelected(item)
    }

}
