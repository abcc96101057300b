package com.example.unitv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * The program's start command under Robolectric (not run by a plain `mvn test`):
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in of stubs/ on port 8099, launches the manifest's launcher, follows every activity
 * it starts, and prints each screen's texts and saves its PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartApp {

    @Test
    fun start() {
        val server = ProcessBuilder("python3", "stubs/panel_server.py", "--port", "8099")
            .redirectErrorStream(true).start()
        try {
            val lines = server.inputStream.bufferedReader()
            val first = lines.readLine().orEmpty()
            // The first output line must announce the listening address, otherwise the walkthrough
            // stops with that line in the message; orEmpty turns a closed stream into an empty
            // line.
            check(first.startsWith("listening on")) { "stand-in did not start: $first" }
            println("stand-in: $first (stubs/panel_data.json)")
            // Later server output is read and dropped on a daemon thread, so the pipe keeps
            // draining.
            thread(isDaemon = true) { lines.forEachLine { } }
            run()
        } finally {
            server.destroy()
        }
    }

    private fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Android creates the manifest's providers at start; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Only the TMDB URLs are preset; nothing logs in or fills the cache, so the screens start
        // from whatever the app stores itself.
        app.getSharedPreferences("UnitVPrefs", 0).edit().putString("tmdbApiUrl", "http://127.0.0.1:8099/tmdb/3")
            .putString("tmdbImageUrl", "http://127.0.0.1:8099/tmdb/img").commit()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        checkNotNull(intent) { "no launcher activity in the manifest" }
        var n = 1
        // Stops when an activity starts no other one, or after the fifth screen; n numbers the
        // screenshots.
        while (intent != null && n <= 5) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            settle(activity)
            show(activity, n)
            // nextStartedActivity removes the recorded intent, while settle only peeks, so each
            // started activity is followed once.
            intent = shadowOf(app).nextStartedActivity
            n++
        }
        println("== end: " + (if (intent == null) "no further activity was started" else "5 screens shown"))
    }

    /** Runs the main looper for a few seconds while background work goes on, until the activity leaves. */
    private fun settle(activity: Activity, ms: Long = 5_000) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing || app.peekNextStartedActivity() != null) break
            Thread.sleep(50)
        }
        // A final idle runs whatever the last pass left posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun show(activity: Activity, n: Int) {
        val name = activity.javaClass.simpleName
        println()
        println("== $name")
        val decor = activity.window.decorView
        // Measures and lays out the decor at the display size when it has no width or awaits
        // layout, since createBitmap needs a non-zero size.
        if (decor.width == 0 || decor.isLayoutRequested) {
            val size = activity.resources.displayMetrics
            decor.measure(exactly(size.widthPixels), exactly(size.heightPixels))
            decor.layout(0, 0, decor.measuredWidth, decor.measuredHeight)
        }
        texts(decor).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screens/$n-$name.png")
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.path} (${decor.width}x${decor.height})")
    }

    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    /** Texts of the shown, non-empty TextViews under [view], in tree order. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // Blank texts are dropped, and a hidden group is skipped with all its children because
        // isShown is false.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
