/*
 * Tracks whether one picture is a favorite and toggles it. isFavorite(url) loads the stored state
 * into the LiveData, and addOrRemoveFromFavorites relies on that loaded state to choose which
 * repository call to make.
 */
package com.zalravik.wallpapers.views.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zalravik.wallpapers.database.Favorite
import com.zalravik.wallpapers.database.Repository
import kotlinx.coroutines.launch

class DetailViewModel(
    private val repo: Repository
) : ViewModel() {

    val isFavorite = MutableLiveData<Boolean>()

    fun isFavorite(url: String?) {
        viewModelScope.launch {
            isFavorite.postValue(repo.isFavorite(url))
        }
    }

    fun addOrRemoveFromFavorites(pic: String?) {
        viewModelScope.launch {
            val favState = isFavorite.value
            // Null means no state has been loaded yet, so a toggle made before isFavorite(url)
            // finishes does nothing.
            if (favState != null) {
                // The flipped state is posted before the repository call runs.
                isFavorite.postValue(!favState)
                if (favState) repo.removeFromFavorites(pic)
                else {
                    val fav = Favorite(pic.orEmpty(), Gson().toJson(pic))
                    repo.addToFavorites(fav)
                }
            }
        }
    }
}
