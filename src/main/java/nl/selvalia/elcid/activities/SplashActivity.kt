package nl.selvalia.elcid.activities

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.iid.FirebaseInstanceId

import kotlin.math.max

import nl.selvalia.elcid.MyApplication
import nl.selvalia.elcid.extensions.getMyApplication
import nl.selvalia.elcid.extensions.isDebug
import nl.selvalia.elcid.extensions.logd

import org.jetbrains.anko.startActivity

/**
 * SplashActivity that initializes the application and opens the main screen,
 * adding a delay if the startup took less than the minimum time.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * The time at which this activity was created.
     */
    private val startupTime = SystemClock.elapsedRealtime()
    private val handler: Handler by lazy { Handler() }
    private val app: MyApplication by lazy { getMyApplication() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initApp() is called before the call to startAppAfterDelay.
        app.initApp()

        // The token is logged only in debug builds.
        if (isDebug()) {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result -> logd("Firebase token: " + result.token) }
        }

        startAppAfterDelay { startApp() }
    }

    /**
     * Start the application after a delay, so that the total startup time is at least 900 ms.
     *
     * The elapsed time is measured from the application's startup time when that is
     * known and recent, otherwise from the creation of this activity.
     */
    private fun startAppAfterDelay(action: () -> Unit) {
        // Example: the activity was created 300 ms ago and the app started 700 ms ago, so the
        // total is 700 ms and the delay is 200 ms.
        val elapsedRealtime = SystemClock.elapsedRealtime() - startupTime
        val previousStartupTime = SystemClock.elapsedRealtime() - app.startupTime
        // If the app start time is unset (0), older than 10 s, or not earlier than this activity,
        // the activity's own creation time is used.
        val totalTime: Long = if (app.startupTime > 0 && previousStartupTime < 10000 && previousStartupTime > elapsedRealtime) {
            // Measure from the application's startup time.
            previousStartupTime
        } else {
            elapsedRealtime
        }
        // Clamped at 0, so a slow startup opens the main screen at once.
        val delay = max(900 - totalTime, 0L)

        // Drops any pending start so only one is queued on this handler.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            action.invoke()
        }, delay)
    }

    override fun onDestroy() {
        // A start still pending is dropped, so a rotated or left splash opens no main screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The push extras are passed on; if they are missing they arrive as null and MainActivity
     * shows news.
     */
    private fun startApp() {
        // Start the mainActivity
        startActivity<MainActivity>(
            "notificationType" to intent.getStringExtra("notificationType"),
            "objectId" to intent.getStringExtra("objectId")
        )
        // Close this activity
        finish()
    }
}
