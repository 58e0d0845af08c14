/*
 * Base for one page. create stores the navigator and activity, builds the typed root view and
 * calls viewCreated. After that, the navigator forwards lifecycle, back and result calls while the
 * screen is on top.
 */
package nl.galdelor.viewnavigation

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * One page of the app. The navigator creates its view and passes on the activity's lifecycle
 * while the screen is on top.
 */
abstract class Screen<V : ScreenView> {

    /**
     * Set only by create; reading any of these three before create throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navigator: Navigator
        private set
    lateinit var activity: Activity
        private set
    lateinit var view: V
        private set

    val context: Context
        get() = activity

    /**
     * Navigator uses this to create screens lazily and to destroy only screens that have a view.
     */
    internal val isCreated: Boolean
        get() = this::view.isInitialized

    /**
     * Called by the navigator; navigator and activity are set first so createView can use them.
     */
    internal fun create(navigator: Navigator, activity: Activity) {
        this.navigator = navigator
        this.activity = activity
        view = createView()
        viewCreated()
    }

    protected abstract fun createView(): V

    protected open fun viewCreated() {}

    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() {}

    /**
     * Returns false when back is not consumed, so the activity handles it.
     */
    open fun handleBack(): Boolean {
        if (navigator.atRoot()) return false
        navigator.goBack()
        return true
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

}
