/*
 * Follows a start from the launcher all the way to the main screen. The splash is built first and
 * given 900 ms of main-looper time to start its next activity. That activity's class is read from
 * the intent rather than named here, and it is built with that same intent, so any extras reach
 * it. Once the screen shows more than three texts, they are printed and the window is drawn into a
 * PNG.
 */
package nl.selvalia.elcid

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import nl.selvalia.elcid.activities.SplashActivity

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.time.Duration

/**
 * The start (see README): the app from its launcher activity, against the stand-in API server
 * with its example content. Prints the texts of the main screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {

    @Test
    fun start() {
        serve(File("stubs/apiserver/content.json").readText())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Without this much idling the splash starts nothing yet, nextStartedActivity is null and
        // the line below throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        val intent = shadowOf(splash).nextStartedActivity
        // Class.forName gives Class<*>, so the cast to an Activity class is unchecked.
        val main = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
        val root = main.window.decorView
        waitFor("the news") { texts(root).size > 3 }
        settle()
        texts(root).forEach { println("screen: $it") }

        // The NATIVE graphics mode set above is what makes draw produce real pixels. The size is
        // the window's laid-out size after setup.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The quality argument is ignored for PNG, which is lossless. The target folder must
        // already exist, or outputStream throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: written to target/start.png")
    }
}
