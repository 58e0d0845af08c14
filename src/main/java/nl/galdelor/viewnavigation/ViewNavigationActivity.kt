/*
 * Hosts view-based navigation inside a single activity. The subclass supplies the content view and
 * a Navigator, and every lifecycle, back-press, permission and activity-result event is forwarded
 * to that navigator. onCreate fixes the order: content view, then the viewCreated hook, then
 * creating and starting the navigator.
 */
package nl.galdelor.viewnavigation

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

abstract class ViewNavigationActivity : AppCompatActivity() {

    protected lateinit var navigator: Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(createView())

        // Runs before the navigator is assigned, so an override must not read navigator.
        viewCreated()

        // navigator is lateinit, so it must be assigned here before any later callback reads it.
        navigator = createNavigator()
        navigator.onCreate()
    }

    override fun onResume() {
        super.onResume()
        navigator.onResume()
    }

    override fun onStart() {
        super.onStart()
        navigator.onStart()
    }

    override fun onPause() {
        // When tearing down, the navigator is notified before super; when starting up, it is
        // notified after super.
        navigator.onPause()
        super.onPause()
    }

    override fun onStop() {
        navigator.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        navigator.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Default activity back handling runs only when the navigator returns false, meaning it
        // did not consume the press.
        if (!navigator.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        navigator.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        navigator.onActivityResult(requestCode, resultCode, data)
    }

    protected open fun viewCreated() {}

    protected abstract fun createNavigator(): Navigator
    protected abstract fun createView(): View

}
