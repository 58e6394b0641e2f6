/*
 * Robolectric tests of start-up. The first test resolves the launcher activity through the package
 * manager's launch intent instead of naming a class. It then moves the main looper's clock forward
 * to check the splash countdown text, checks that HomeActivity is started next and checks that the
 * splash finishes. The second test presses back after one second, tears the splash down, and
 * checks that nothing is started once the countdown time has passed.
 */
package com.zalravik.wallpapers

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.zalravik.wallpapers.views.main.HomeActivity
import com.zalravik.wallpapers.views.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as a phone would: the manifest's launcher activity, then where it leads. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun launcherSplashCountsDownThenOpensHome() {
        // The manifest's launcher entry decides which class is built. If there is no launch
        // intent, the !! throws.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() drives the activity through create, start and resume, so its start-up work runs
        // before the clock moves.
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        val counter = splash.findViewById<TextView>(R.id.counter_text_view)

        // idleFor advances the paused main looper by one second and runs every task that came due.
        // The text is then checked only by its prefix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(counter.text.startsWith("Zalravik WallPapers\nLoading in 0"))
        // Four seconds in all must be enough for the countdown to end and the next activity to be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals("Zalravik WallPapers\nDone", counter.text.toString())
        // nextStartedActivity removes the intent from the shadow's queue, so a second read here
        // would not see it.
        val next = shadowOf(splash).nextStartedActivity
        println("Started ${launcher.simpleName} (${app.javaClass.simpleName}), arrived at ${next.component!!.shortClassName}")
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backBeforeTheCountdownEndsOpensNothing() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Back is pressed and the activity destroyed before the countdown ends. The idle below
        // then shows that no late task starts an activity.
        controller.get().onBackPressedDispatcher.onBackPressed()
        controller.pause().stop().destroy()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
