/*
 * Declares an empty view model that HomeFragment obtains but that holds no state.
 */
package com.zalravik.wallpapers.views.main.ui.home

import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel()
