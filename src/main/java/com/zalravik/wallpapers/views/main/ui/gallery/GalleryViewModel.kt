/*
 * Holds one fixed string in MutableLiveData and exposes it to observers only as read-only
 * LiveData.
 */
package com.zalravik.wallpapers.views.main.ui.gallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is gallery Fragment"
    }
    val text: LiveData<String> = _text
}
