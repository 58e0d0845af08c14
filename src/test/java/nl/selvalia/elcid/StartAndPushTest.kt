/*
 * Covers the ways into the app: the splash's 900 ms delay, push messages that notify and open an
 * item, extras that route MainActivity to a screen or fall back to the news, and posting the push
 * token. It also covers the splash shown again after a return from the background. Time is moved
 * by idling the main looper by hand, so the tests can assert exact millisecond boundaries. Every
 * test serves the same small content and waits for texts that only one screen shows.
 */
package nl.selvalia.elcid

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup

import androidx.lifecycle.ProcessLifecycleOwnerInitializer

import com.google.firebase.messaging.RemoteMessage

import nl.selvalia.elcid.activities.MainActivity
import nl.selvalia.elcid.activities.SplashActivity
import nl.selvalia.elcid.extensions.isFirebasePushTokenRegistered
import nl.selvalia.elcid.extensions.sharedPreferences
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.screens.views.DealsDetailScreenView
import nl.selvalia.elcid.screens.views.NewsDetailScreenView
import nl.selvalia.elcid.screens.views.NewsScreenView
import nl.selvalia.elcid.services.MyFirebaseMessagingService
import nl.selvalia.elcid.utils.PushRouter

import okhttp3.OkHttpClient

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The start from the launcher or a push, and the push notification and token.
 */
class StartAndPushTest : AppTest() {

    /**
     * Only news item 2 and deal 5 carry a text, and only their detail screens show it. "Old news"
     * shows only in the news list.
     */
    private val content = """{"news": [{"id": 1, "title": "Old news", "date": 1}, {"id": 2, "title": "Wristbands", "text": "Bring your ID", "date": 2}],
        "deals": [{"id": 5, "title": "Coffee deal", "text": "Two for one", "date": 1}]}"""

    /**
     * Moves the main looper's clock forward by millis and runs everything that falls due on the
     * way, posted delays included.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun splashOpensTheNewsOnceStartupTook900ms() {
        serve(content)
        // The app started 300 ms before the splash, so 600 ms are left.
        idle(300)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Idles to 1 ms before startupTime + 900. For example, with startupTime t and the clock
        // now at t + 300, this idles 599 ms and stops at t + 899.
        idle(app.startupTime + 899 - SystemClock.elapsedRealtime())
        // Peek leaves the queue as it is, so nextStartedActivity below still finds the intent.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // The last millisecond reaches 900 ms after startup. The splash must start MainActivity at
        // exactly this point and finish itself.
        idle(1)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor("the news") { "Wristbands" in texts(main.window.decorView) }
        // single() also proves the news screen is the only screen in the stack.
        assertTrue(screenViews(main).single() is NewsScreenView)
    }

    @Test
    fun pushMessageNotifiesAndItsTapOpensTheItemAboveItsList() {
        serve(content)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // This message has a valid type and id but no firebaseMessage, and it posts no
        // notification.
        service.onMessageReceived(RemoteMessage(mapOf("type" to "news", "objectId" to "2")))
        assertEquals(0, notifications.size())

        // The type "News", with a capital, still leads to the news item, as the tap below shows.
        service.onMessageReceived(RemoteMessage(mapOf("type" to "News", "objectId" to "2", "firebaseMessage" to "Wristbands are here")))
        // A later message of another type leaves the earlier notification's screen as it was.
        service.onMessageReceived(RemoteMessage(mapOf("type" to "deals", "objectId" to "5", "firebaseMessage" to "Coffee deal")))
        // Two notifications remain: the deal's did not replace the news one.
        assertEquals(2, notifications.size())
        // The notification is picked by its text, so the test does not depend on the order of
        // allNotifications.
        val notification = notifications.allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "Wristbands are here" }
        // savedIntent is the Intent wrapped in the notification's PendingIntent; opening it by
        // hand stands for the tap.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        // This is the splash's full delay, as in the first test.
        idle(900)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        waitFor("the news item") { "Bring your ID" in texts(main.window.decorView) }
        assertTrue(screenViews(main).single() is NewsDetailScreenView)
        // Back leaves the detail for the news list that the push put beneath it, not the app.
        main.onBackPressed()
        waitFor("the list beneath") { screenViews(main).size == 1 && "Old news" in texts(main.window.decorView) }
        assertTrue(screenViews(main).single() is NewsScreenView)
    }

    @Test
    fun pushValuesThatGiveNoScreensFallBackToTheNews() {
        serve(content)
        // A known type with a numeric id of an existing deal opens that deal's detail directly.
        val deal = startMain("notificationType" to "deals", "objectId" to "5").get()
        waitFor("the deal") { "Two for one" in texts(deal.window.decorView) }
        assertTrue(screenViews(deal).single() is DealsDetailScreenView)

        // An unknown type gives no screens, which is one of the cases the loop below relies on.
        assertTrue(PushRouter.getScreensForNotification("events", "5").isEmpty())
        // Each case lacks something: the first has no id, the second an id that is no number, the
        // third a type with no screens, the fourth no type.
        for (extras in listOf(arrayOf("notificationType" to "deals"), arrayOf("notificationType" to "deals", "objectId" to "five"),
                arrayOf("notificationType" to "events", "objectId" to "5"), arrayOf("objectId" to "5"))) {
            val main = startMain(*extras).get()
            assertTrue(screenViews(main).single() is NewsScreenView)
            // Nothing beneath: back leaves the app.
            main.onBackPressed()
            // isFinishing shows that back closed the activity instead of showing another screen.
            assertTrue(main.isFinishing)
        }
    }

    @Test
    fun pushTokenIsPostedOnceAndAgainWhenNew() {
        startMain()
        // Waits for both the token at the server and the stored flag before the app starts again.
        waitFor("the token") { server.pushTokens.size == 1 && sharedPreferences(app).isFirebasePushTokenRegistered }
        startMain()
        settle()
        // okHttpClient is private in RequestManager, so reflection reaches its Dispatcher. Waiting
        // for its running calls to drop to 0 makes sure any second post has reached the server
        // before the count is checked.
        val calls = (RequestManager::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }
            .get(RequestManager.getInstance()) as OkHttpClient).dispatcher()
        waitFor("the requests") { calls.runningCallsCount() == 0 }
        // The count is still one: starting again with the same token posted nothing.
        assertEquals(1, server.pushTokens.size)

        // A new token from the service is posted even though one is already registered.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("new")
        waitFor("the new token") { server.pushTokens.size == 2 }
    }

    @Test
    fun comingBackFromTheBackgroundShowsTheSplashForASecond() {
        // Robolectric runs no content provider of the manifest: this one lets the app see the process
        // go to the background.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val main = startMain()
        val content = main.get().findViewById<ViewGroup>(android.R.id.content)
        // One child of the content view: the main layout, with nothing over it.
        assertEquals(1, content.childCount)
        // Pausing and stopping the only activity puts the process in the background, which the
        // provider set up above reports.
        main.pause().stop()
        idle(1000)
        main.restart().resume()
        // Back in the foreground, a second child, the splash, lies over the screen.
        assertEquals(2, content.childCount)
        idle(999)
        assertEquals(2, content.childCount)
        // Together with the line above, this only bounds the removal: the splash is still there
        // after 999 ms and gone by 1399 ms.
        idle(400)
        assertEquals(1, content.childCount)
    }
}
