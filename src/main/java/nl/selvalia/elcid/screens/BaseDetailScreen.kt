/*
 * Base for detail screens. It locks the drawer and asks BaseDrawerScreen to show a back arrow, and
 * it adds helpers that reveal a YouTube button and a sticky action button only when their text is
 * not empty.
 */
package nl.selvalia.elcid.screens

import android.view.View
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.screens.views.BaseDetailScreenView

abstract class BaseDetailScreen<V : BaseDetailScreenView> : BaseDrawerScreen<V>() {

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(true, "")
        // BaseDrawerScreen.onStart reads this flag to lock the drawer and set the back arrow.
        shouldShowBackButton = true
        drawerLocked = true
    }

    /**
     * With an empty URL the button keeps whatever visibility the layout gives it.
     */
    fun showYoutubeButtonIfNeeded(youtubeUrl: String) {
        if (youtubeUrl.isNotEmpty()) {
            view.youtubeButton.visibility = View.VISIBLE
            view.youtubeButton.setOnClickListener {
                activity.startActivity(webIntent(youtubeUrl))
            }
        }
    }

    /**
     * The URL is only checked for emptiness and is not passed on; the given listener decides what
     * a click does.
     */
    fun showStickyButtonIfNeeded(title: String, url: String, stickyButtonClickListener: View.OnClickListener) {
        if (title.isNotEmpty() && url.isNotEmpty()) {
            showStickyButton(title, stickyButtonClickListener)
        }
    }

    fun showStickyButton(title: String, stickyButtonClickListener: View.OnClickListener) {
        view.stickyButton.visibility = View.VISIBLE
        view.stickyButton.text = title
        view.stickyButton.setOnClickListener(stickyButtonClickListener)
    }
}
