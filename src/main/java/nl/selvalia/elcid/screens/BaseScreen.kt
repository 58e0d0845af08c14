/*
 * Serves as the common base for screens: it fills the toolbar and keeps the view's status bar area
 * in step with the window insets. Titles get a bold font span sized from 26sp. An optional back
 * button passes taps to the navigator's back handling. Insets are read once when the view is
 * created. After that the screen listens for inset changes only between onStart and onStop. A
 * navigator container of another type yields no insets and no listener.
 */
package nl.selvalia.elcid.screens

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.view.WindowInsets
import androidx.annotation.StringRes
import nl.galdelor.viewnavigation.Screen
import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.InsetsScreenContainer
import nl.selvalia.elcid.extensions.drawable
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.spToPx
import nl.selvalia.elcid.screens.views.BaseScreenView
import nl.selvalia.elcid.utils.FontTypefaceSpan

abstract class BaseScreen<V: BaseScreenView> : Screen<V>(), InsetsScreenContainer.WindowInsetsListener {

    /**
     * Resolves the string resource and delegates to the CharSequence overload, so both paths style
     * the title the same way.
     */
    protected fun setupToolbar(enableBackButton: Boolean, @StringRes titleRes: Int) {
        val title = context.getString(titleRes)
        setupToolbar(enableBackButton, title)
    }

    protected fun setupToolbar(enableBackButton: Boolean, title: CharSequence) {
        // A false flag only skips adding the icon; it does not remove a back button that was set
        // before.
        if (enableBackButton) setToolbarBackButton()
        setToolbarTitle(title)

    }

    private fun setToolbarTitle(title: CharSequence) {
        var styledTitle = title

        // An empty title is passed through unstyled, so no span is ever set over zero characters.
        if (title.isNotEmpty()) {
            // A title that is already Spannable gets the span on the caller's own object; any
            // other CharSequence is first copied into a new SpannableString.
            if (styledTitle !is Spannable) styledTitle = SpannableString(title)
            (styledTitle as Spannable).setSpan(
                FontTypefaceSpan(context.font(R.font.agency_fb_bold), 26.spToPx()),
                0,
                styledTitle.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        view.toolbar?.title = styledTitle
    }

    protected fun setToolbarBackButton() {
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back)
        view.toolbar?.setNavigationOnClickListener { navigator.handleBack() }
    }

    override fun viewCreated() {
        super.viewCreated()
        // The safe cast leaves null when the container is not an InsetsScreenContainer, and that
        // null is handed to updateStatusBarView.
        val screenContainer = navigator.container as? InsetsScreenContainer
        view.updateStatusBarView(screenContainer?.windowInsets)
    }

    override fun onStart() {
        super.onStart()
        val screenContainer = navigator.container as? InsetsScreenContainer
        // Registration here is paired with removal in onStop, so inset changes reach the view only
        // while the screen is started.
        screenContainer?.addWindowInsetsListener(this)
    }

    override fun onStop() {
        val screenContainer = navigator.container as? InsetsScreenContainer
        // The listener is removed before super.onStop runs.
        screenContainer?.removeWindowInsetsListener(this)
        super.onStop()
    }

    override fun onWindowInsetsChanged(windowInsets: WindowInsets) {
        view.updateStatusBarView(windowInsets)
    }

}
