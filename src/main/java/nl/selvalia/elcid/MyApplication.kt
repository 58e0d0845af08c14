/*
 * Sets up process-wide libraries once: crash reporting, Realm with schema version 3 and a
 * migration, the request manager and a Picasso singleton. It then watches the process lifecycle to
 * record whether the app as a whole has gone to the background.
 */
package nl.selvalia.elcid

import android.app.Application
import android.os.SystemClock

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso

import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration

import nl.selvalia.elcid.models.realm.Migration
import nl.selvalia.elcid.requests.RequestManager

class MyApplication : Application(), LifecycleObserver {

    /**
     * initApp is public, so this flag makes any later call do nothing.
     */
    private var appInitDone = false
    var startupTime: Long = 0

    override fun onCreate() {
        super.onCreate()

        initApp()
    }

    fun initApp() {
        if (!appInitDone) {
            appInitDone = true
            Fabric.with(this, Crashlytics())
            // elapsedRealtime counts milliseconds since boot and is unaffected by changes to the
            // wall clock.
            startupTime = SystemClock.elapsedRealtime()

            // Realm
            Realm.init(applicationContext)
            val realmConfig = RealmConfiguration.Builder()
                    .schemaVersion(3L)
                    .migration(Migration())
                    .build()
            Realm.setDefaultConfiguration(realmConfig)

            RequestManager.initialize(this)

            // Picasso
            Picasso.setSingletonInstance(Picasso.Builder(this).build())

            // See when app goes to background and foreground
            val lifecycleOwner = ProcessLifecycleOwner.get()
            // Observing the process lifecycle, rather than one activity's, means the flags below
            // change only on whole-app foreground and background moves.
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    /**
     * Becomes true on process ON_STOP and returns to false on the next ON_START.
     */
    var appFromBackground = false

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        appFromBackground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        appFromBackground = true
    }
}
