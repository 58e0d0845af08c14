/*
 * Wraps a screen's content in a DrawerLayout with a navigation drawer on the start edge. It then
 * passes the whole drawer to BaseScreenView.setupView, so the status-bar offset moves the drawer
 * and the content together.
 */
package nl.selvalia.elcid.screens.views

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

import nl.selvalia.elcid.customviews.NavDrawerView
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.navDrawerView

import org.jetbrains.anko.UI
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.support.v4.drawerLayout

open class BaseDrawerScreenView(context: Context) : BaseScreenView(context) {

    lateinit var drawerLayout : DrawerLayout
    lateinit var mainContent: View
    lateinit var navDrawerView: NavDrawerView

    override fun setupView(view: View) {
        super.setupView(context.UI {
            drawerLayout = drawerLayout {
                mainContent = view
                // The content is added before the drawer because DrawerLayout treats its first
                // child as the main content and later children with a gravity as drawers.
                addView(mainContent)

                navDrawerView = navDrawerView().lparams(
                    width = wrapContent,
                    height = matchParent,
                    gravity = Gravity.START
                )

            }.lparamsMargin(matchParent, matchParent)
        }.view)
    }
}
