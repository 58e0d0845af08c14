package nl.selvalia.elcid.activities

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import io.realm.Realm

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.internals.AnkoInternals

import nl.galdelor.viewnavigation.Navigator
import nl.galdelor.viewnavigation.ScreenContainer
import nl.galdelor.viewnavigation.ViewNavigationActivity
import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.InsetsScreenContainer
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.getMyApplication
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.removeFromSuperView
import nl.selvalia.elcid.extensions.statusbarTransparent
import nl.selvalia.elcid.requests.requests.FirebasePushTokenRequest
import nl.selvalia.elcid.screens.NewsScreen
import nl.selvalia.elcid.utils.NotificationUtils
import nl.selvalia.elcid.utils.PushRouter

class MainActivity : ViewNavigationActivity() {
    /**
     * Opened on first use and closed in onDestroy, so it lives as long as this activity.
     */
    private val realm: Realm by lazy { defaultRealm() }
    private lateinit var screenContainer: ScreenContainer

    override fun createView(): View {
        return AnkoContextImpl(this, this, false).apply {
            val container = InsetsScreenContainer(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
            AnkoInternals.addView(this, container)
            // createNavigator reads this lateinit field, so createView must run first or the read
            // throws.
            screenContainer = container.lparamsMargin(matchParent, matchParent)
        }.view
    }

    // Opens the screens for the notification that started the activity, otherwise the news screen.
    override fun createNavigator(): Navigator {
        val notificationTypeValue = intent.getStringExtra("notificationType")
        // A missing, empty or unknown notification type falls through to the news screen.
        if (!notificationTypeValue.isNullOrEmpty() && notificationTypeValue in PushRouter.PushType.allValues) {
            val screens = PushRouter.getScreensForNotification(notificationTypeValue, intent.getStringExtra("objectId"))
            // If the router returns no screens for this type and id, the news screen is used
            // instead.
            if (screens.isNotEmpty()) {
                return Navigator.with(this, screenContainer, screens).build()
            }
        }

        val screen = NewsScreen()
        return Navigator.with(this, screenContainer, screen).build()
    }

    override fun viewCreated() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Notification channels exist only from API 26 on, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannels(this)
        }

        window.statusbarTransparent()
    }

    override fun onStart() {
        super.onStart()

        // Show a splash screen if needed (when running in background)
        showSplashScreenIfNeeded()

        FirebasePushTokenRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    private var splashScreenView: ViewGroup? = null
    private var splashScreenHandler: Handler? = null // Used to remove the splash screen after a delay

    /**
     * The splash stays fully visible this long, then fades over 300 ms, so about 1.3 s in total.
     */
    private val splashScreenDelay = 1000L

    /**
     * Show a splash screen if the app comes from background.
     */
    private fun showSplashScreenIfNeeded() {
        val appFromBackground = getMyApplication().appFromBackground

        // Remove old image, if any
        splashScreenView?.removeFromSuperView()

        // Show a splash screen when the app comes from background
        if (appFromBackground) {
            // Create the splash screen view
            splashScreenView = FrameLayout(this).apply {
                setBackgroundResource(R.drawable.splash_screen)
            }
            // Add the splash screen view to the content
            val splashScreenContent = findViewById<ViewGroup>(android.R.id.content)
            splashScreenContent?.addView(splashScreenView, matchParent, matchParent)

            // Create the handler
            if (splashScreenHandler == null) {
                // Created once in onStart and reused on later starts, so callbacks run on the main
                // thread.
                splashScreenHandler = Handler()
            }

            // Remove the splashScreenView after the given delay.
            removeSplashScreenDelayed(splashScreenDelay)
        }
    }

    private fun removeSplashScreenDelayed(delayMillis: Long) {
        // A removal still pending from an earlier return would take the new splash away early.
        splashScreenHandler?.removeCallbacksAndMessages(null)
        splashScreenHandler?.postDelayed({
            removeSplashScreenAnimated()
        }, delayMillis)
    }

    private fun removeSplashScreenAnimated() {
        // Only the background drawable is left, and that is what fades out.
        splashScreenView?.removeAllViews()
        splashScreenView?.animate()
            ?.alpha(0f)?.setDuration(300)
            ?.withEndAction { removeSplashScreen() }
            ?.start()
    }

    private fun removeSplashScreen() {
        splashScreenView?.removeFromSuperView()
        // Cleared so a later show or removal does not act on a view that is already detached.
        splashScreenView = null
    }
}
