/*
 * Gives the Robolectric tests a shared base. It provides the running Application, a wait loop that
 * drives the main looper while background work finishes, a switch to go offline, and a local HTTP
 * server that serves one wallpaper. tearDown undoes the global state that the app and this base
 * set up in each test.
 */
package com.zalravik.wallpapers

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

/** What every test of the app needs: the Application, waiting for work, and cleaning up. */
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        // Base.onCreate starts Koin for each test's application and a second start would throw, so
        // Koin is stopped here. Glide's singleton is reset as well.
        stopKoin()
        Glide.tearDown()
        server?.stop(0)
        // FileProvider keeps the first test's cache folder in a static map.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /** Runs the main looper until [condition] holds, for work that comes back from other threads. */
    fun waitUntil(condition: () -> Boolean) {
        // idle runs the tasks already due. Each loop then waits up to 50 ms for posts from other
        // threads and moves the paused clock 50 ms so delayed tasks run. The loop fails after 15
        // real seconds.
        val looper = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
        val deadline = System.currentTimeMillis() + 15_000
        looper.idle()
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            looper.poll(50)
            looper.idleFor(Duration.ofMillis(50))
        }
    }

    fun goOffline() {
        // With no active network, isNetworkAvailable reports false.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    }

    /** Serves a wallpaper (the app's splash image) on this machine and gives its URL. */
    fun serveWallpaper(): String {
        val png = File("src/main/res/drawable/splash_image.png").readBytes()
        // Port 0 lets the system pick a free port, and the image path above is read relative to
        // the working directory.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/wall.png") { exchange ->
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.use { it.write(png) }
            }
            start()
        }
        return "http://127.0.0.1:${server!!.address.port}/wall.png"
    }
}
