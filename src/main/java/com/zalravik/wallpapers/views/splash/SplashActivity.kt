/*
 * Shows a splash screen that counts down three seconds and updates a text view on every tick. When
 * the countdown ends, it passes control to the application's ad display and opens the home screen
 * once that flow reports completion. The binding and view model are set up in onCreate before the
 * timer starts, because the tick callback writes to the binding. The timer is kept in a field so
 * onDestroy can cancel it.
 */
package com.zalravik.wallpapers.views.splash

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.base.Base
import com.zalravik.wallpapers.databinding.ActivitySplashBinding
import com.zalravik.wallpapers.views.main.HomeActivity
import timber.log.Timber

/**
 * Countdown length in seconds, which createTimer turns into milliseconds.
 */
private const val COUNTER_TIME = 3L
private const val LOG_TAG = "SplashActivity"

class SplashActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySplashBinding
    private lateinit var viewModel: SplashViewModel
    private var secondsRemaining: Long = 0
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       setupBinding()
       setUpObservers()
        createTimer(COUNTER_TIME)



    }

    private fun createTimer(seconds: Long) {
        // The total is seconds times 1000 ms with a 1000 ms interval, so COUNTER_TIME 3 gives a
        // 3000 ms timer that ticks about once a second.
        countDownTimer = object : CountDownTimer(seconds * 1000, 1000) {

            // Integer division truncates, so the +1 rounds up: at 2999 ms left it shows 3, at 1999
            // it shows 2, and at 999 it shows 1.
            override fun onTick(millisUntilFinished: Long) {
                // Update screen with time remaining
                secondsRemaining =millisUntilFinished / 1000 + 1
                binding.counterTextView.setText("Zalravik WallPapers\nLoading in 0"+secondsRemaining +" Seconds")
            }

            override fun onFinish() {
                // Loading finished
                secondsRemaining =0

                    binding.counterTextView.setText("Zalravik WallPapers\nDone")
                    // The safe cast yields null instead of throwing when the application is some
                    // other class.
                    val application = application as? Base
                    // If the application is not an instance of Base, log an error message and
                    // start the HomeActivity without showing the app open ad.
                    if (application == null) {
                        Timber.tag(LOG_TAG).e("Failed to cast application to Base.")
                        startMainActivity()
                        return
                    }
                    // Show the app open ad.
                    application.showAdIfAvailable(this@SplashActivity, object : Base.OnShowAdCompleteListener {
                        // On the ad path, navigation waits for this callback.
                        override fun onShowAdComplete() {
                            startMainActivity()
                        }
                    })
                }



        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        // Leaving before the countdown ends opens nothing.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    fun startMainActivity() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes the splash screen from the back stack, so pressing back from home does
        // not return here.
        finish()
    }

    private fun setupBinding() {
        // This call both sets the content view and returns the binding. It must run before
        // createTimer, or the lateinit binding read in onTick would throw.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash);
        viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        binding.viewModel = viewModel
        // Lets LiveData bound in the layout refresh with this activity's lifecycle.
        binding.lifecycleOwner = this
    }

    private fun setUpObservers() {
        viewModel.clickOption.observe(this) { }
    }




}
