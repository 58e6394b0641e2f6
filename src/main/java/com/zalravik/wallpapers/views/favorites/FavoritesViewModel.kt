/*
 * Loads the favorites list from the repository and posts it, with an emptiness flag, to LiveData
 * for the favorites screen.
 */
package com.zalravik.wallpapers.views.favorites

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalravik.wallpapers.database.Favorite
import com.zalravik.wallpapers.database.Repository
import kotlinx.coroutines.launch

class FavoritesViewModel(
    private val repository: Repository
) : ViewModel() {

    val favorites = MutableLiveData<List<Favorite>>()
    val isEmpty = MutableLiveData<Boolean>()

    fun getFavorites() {
        viewModelScope.launch {
            val list = repository.getFavorites()
            favorites.postValue(list)
            // isNullOrEmpty makes a null result from the repository show as empty.
            isEmpty.postValue(list.isNullOrEmpty())
        }
    }

    fun deleteAll() {
        viewModelScope.launch {
            repository.deleteAll()
            // Runs after deleteAll returns, so the reload sees the cleared store.
            getFavorites()
        }
    }

}
