/*
 * Holds LiveData for the splash layout. showLogo starts false; callhandler posts on the main
 * looper to set it true after TIME_OUT, then sets clickOption to 1 after another TIME_OUT.
 */
package com.zalravik.wallpapers.views.splash

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel() {
     val showLogo = MutableLiveData<Boolean>()
     val clickOption = MutableLiveData<Int>()

    init {
        showLogo.value = false
    }

    private fun callhandler() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            showLogo.value = true
            handler.postDelayed({
                clickOption.value = 1
            }, TIME_OUT)
        }, TIME_OUT)
    }


    companion object {
        /**
         * Delay in milliseconds, so clickOption changes 2000 ms after callhandler runs.
         */
        const val TIME_OUT: Long = 1000
    }
}
