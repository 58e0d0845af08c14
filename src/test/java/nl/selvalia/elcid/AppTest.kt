/*
 * Base for Robolectric app tests. Before each test it writes empty JSON to a temp file, starts
 * ApiServer on that file, stores the returned value in the api.server property and rebuilds
 * RequestManager. After each test it stops the server, clears the property, deletes the file and
 * resets static singletons. Tests change the served content with serve and start MainActivity with
 * startMain. waitFor and settle drive the main looper, and the View helpers find, read and tap
 * views.
 */
package nl.selvalia.elcid

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import apiserver.ApiServer
import com.squareup.picasso.Picasso
import nl.selvalia.elcid.activities.MainActivity
import nl.selvalia.elcid.customviews.NavDrawerView
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.utils.SponsorSingleton

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.time.Duration

/**
 * Runs the app under Robolectric against the stand-in API server (stubs/apiserver), serving the
 * content that each test writes.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication
    protected val server = ApiServer()
    private val contentFile: File = File.createTempFile("content", ".json")
    private var contentTime = 1_600_000_000_000L

    /**
     * Serves this content from now on. Each write gets a later time, so If-Modified-Since sees
     * the change even within one second.
     */
    protected fun serve(content: String) {
        contentFile.writeText(content)
        // HTTP dates hold whole seconds, so a 10 s step always gives a second different from the
        // last write.
        contentTime += 10_000
        contentFile.setLastModified(contentTime)
    }

    @Before
    fun startServer() {
        // Written before start, so the server has content from the first request on.
        serve("{}")
        // MyApplication made the RequestManager before this ran: it is made again to reach the server.
        System.setProperty("api.server", server.start(contentFile))
        RequestManager.initialize(app)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("api.server")
        contentFile.delete()
        // Robolectric keeps static state from test to test, where a phone starts a new process.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        for (name in listOf("sponsorItems", "usedSponsorItemIds")) {
            val field = SponsorSingleton::class.java.getDeclaredField(name).apply { isAccessible = true }
            // sponsorItems is set to null, while usedSponsorItemIds is emptied in place and keeps
            // its list object.
            if (name == "sponsorItems") field.set(SponsorSingleton, null) else (field.get(SponsorSingleton) as MutableList<*>).clear()
        }
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds: answers of the server
     * arrive on other threads.
     */
    protected fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // This is wall-clock time, not looper time: after ten seconds, check throws
        // IllegalStateException naming what.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Each pass moves the looper clock on 100ms and runs the tasks due, such as posted
            // answers. The sleep below gives other threads real time to post more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /**
     * Two seconds of looper time with no wait for other threads, so only work already posted or
     * delayed on the main looper runs.
     */
    protected fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    protected fun startMain(vararg extras: Pair<String, String>): ActivityController<MainActivity> {
        val intent = Intent(app, MainActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * The texts of the shown text views, in layout order.
     */
    protected fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The screen views in MainActivity's container, the bottom one first. */
    protected fun screenViews(main: Activity): List<View> {
        // Takes the first child of the content view as the screen container.
        val container = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return (0 until container.childCount).map { container.getChildAt(it) }
    }
}

/** This view and all views under it. */
internal fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

/**
 * Each view comes before its children, so the order matches what texts returns.
 */
internal inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

/** Taps the shown view with this text, or the row that holds it. */
internal fun View.tap(text: String) {
    // first throws NoSuchElementException when no shown view has exactly this text.
    var view: View = all<TextView>().first { it.text.toString() == text && it.isShown }
    // Climbs to the nearest ancestor with a click listener; if none has one, the cast fails at the
    // view root.
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

/** Opens the side menu and picks an item. */
internal fun Activity.menu(item: String) {
    // Opened without animation; single fails unless exactly one shown drawer exists.
    window.decorView.all<DrawerLayout>().single { it.isShown }.openDrawer(GravityCompat.START, false)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val drawer = window.decorView.all<NavDrawerView>().single { it.isShown }
    // Scrolling to the last row makes RecyclerView lay out and bind the rows near the end, so an
    // item there can be found.
    drawer.all<RecyclerView>().single().apply { scrollToPosition(adapter!!.itemCount - 1) }
    shadowOf(Looper.getMainLooper()).idle()
    drawer.tap(item)
}

/** Lets the system open http(s) and mailto links, as a browser or mail app would. */
internal fun Activity.handleLinks() {
    val browser = ComponentName("example.browser", "Browser")
    shadowOf(packageManager).addActivityIfNotPresent(browser)
    shadowOf(packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        // Only these two schemes are added, with the default category that implicit startActivity
        // intents carry.
        listOf("https", "mailto").forEach { addDataScheme(it) }
    })
}

/**
 * The dialog shown most recently, or null when none has been shown.
 */
internal fun latestDialog() = ShadowDialog.getLatestDialog()
