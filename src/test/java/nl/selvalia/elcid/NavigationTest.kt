/*
 * Drives the drawer menu and the back button. It checks the navigator's stack by which screen view
 * is left in the container and by whether list screens have closed their Realm data. openMenu taps
 * the toolbar's image button and steps the drawer until it is open; menu then taps an item by its
 * string. One test opens every item and the external link; the other walks push, pop, new root and
 * back until the activity finishes.
 */
package nl.selvalia.elcid

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.Gravity
import android.view.View
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import nl.selvalia.elcid.adapters.BaseRealmAdapter
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.screens.views.AssociationTypeScreenView
import nl.selvalia.elcid.screens.views.AssociationsScreenView
import nl.selvalia.elcid.screens.views.BaseDrawerScreenView
import nl.selvalia.elcid.screens.views.ContactDetailScreenView
import nl.selvalia.elcid.screens.views.DealsScreenView
import nl.selvalia.elcid.screens.views.InfoScreenView
import nl.selvalia.elcid.screens.views.MyQRCodeScreenView
import nl.selvalia.elcid.screens.views.NewsDetailScreenView
import nl.selvalia.elcid.screens.views.NewsScreenView
import nl.selvalia.elcid.screens.views.ProgramWeekScreenView
import nl.selvalia.elcid.screens.views.QRCodeScreenView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The side menu and back, and the navigator's stack beneath them. The screen is tall
 * enough for the whole menu.
 */
@Config(qualifiers = "h800dp")
class NavigationTest : AppTest() {

    /** The only screen view left in the container once a transition is over. */
    private fun top(main: Activity): View {
        // Settling first lets a running transition end; single() throws if two screen views are
        // still there.
        settle()
        return screenViews(main).single()
    }

    private fun openMenu(main: Activity): BaseDrawerScreenView {
        val view = top(main) as BaseDrawerScreenView
        val toolbar = view.toolbar!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        slide(view, true)
        return view
    }

    /**
     * Robolectric draws no frames, and DrawerLayout moves its drawer in computeScroll, which
     * drawing calls.
     */
    private fun slide(view: View, open: Boolean) {
        val drawer = (view as BaseDrawerScreenView).drawerLayout
        // computeScroll is called on every poll so the drawer's movement advances; isDrawerOpen
        // then tells when it has reached the wanted state.
        waitFor(if (open) "the menu to open" else "the menu to close") { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.START) == open }
    }

    private fun menu(main: Activity, item: Int) = openMenu(main).navDrawerView.tap(app.getString(item))

    /** A destroyed list screen has closed the Realm that its list reads. */
    private fun destroyed(list: RecyclerView) = !(list.adapter as BaseRealmAdapter<*, *>).adapterData.isValid

    @Test
    fun sideMenuOpensEveryItemAndTheCreatorsPage() {
        serve("""{"contact": [{"id": 1, "title": "Contact us", "text": "The desk"}]}""")
        val main = startMain().get()
        // Each item is opened from the menu of the screen before it. News is last, so the loop
        // ends on the news screen.
        for ((item, screen) in listOf(R.string.side_menu_deals to DealsScreenView::class, R.string.side_menu_week_program to ProgramWeekScreenView::class,
                R.string.side_menu_associations to AssociationTypeScreenView::class, R.string.side_menu_information to InfoScreenView::class,
                R.string.side_menu_my_qr_code to MyQRCodeScreenView::class, R.string.side_menu_contact to ContactDetailScreenView::class,
                R.string.side_menu_qr to QRCodeScreenView::class, R.string.side_menu_news to NewsScreenView::class)) {
            menu(main, item)
            assertTrue(screen.isInstance(top(main)))
        }

        val url = app.getString(R.string.side_menu_selvalia_link_url)
        // A browser activity is registered for the web intent of the creators' link so that the
        // intent resolves to something to start.
        shadowOf(app.packageManager).addResolveInfoForIntent(webIntent(url), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Browser" }
        })
        openMenu(main).navDrawerView.tap(app.getString(R.string.side_menu_selvalia_link_btn_title))
        // The tap should start a VIEW intent carrying the link from the string resource.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    @Test
    fun backClosesTheMenuThenPopsThenReturnsToTheNewsThenLeaves() {
        serve("""{"news": [{"id": 1, "title": "Wristbands", "text": "Bring your ID", "date": 1}],
            "associationTypes": [{"id": 3, "title": "Sports clubs"}], "associations": [{"id": 4, "title": "Rowing club", "associationTypeId": 3}]}""")
        val main = startMain().get()
        val news = top(main)
        waitFor("the news") { "Wristbands" in texts(news) }

        // Push: the list's view leaves the container, the list itself stays.
        news.tap("Wristbands")
        val detail = top(main)
        assertTrue(detail is NewsDetailScreenView)
        // news is detached after the push, yet its list data stays valid.
        assertNull(news.parent)
        assertFalse(destroyed((news as NewsScreenView).recyclerView))
        // Pop: the same list comes back.
        main.onBackPressed()
        assertSame(news, top(main))
        assertNull(detail.parent)

        // A new root destroys the screens it drops.
        menu(main, R.string.side_menu_associations)
        val types = top(main)
        assertTrue(types is AssociationTypeScreenView)
        // news was the root that the menu replaced, so its list's Realm data is now invalid.
        assertTrue(destroyed(news.recyclerView))
        waitFor("the types") { "Sports clubs" in texts(types) }
        types.tap("Sports clubs")
        val clubs = top(main)
        assertTrue(clubs is AssociationsScreenView)
        waitFor("the clubs") { "Rowing club" in texts(clubs) }

        // Back pops a pushed screen, which is destroyed.
        main.onBackPressed()
        assertSame(types, top(main))
        // clubs was popped, not kept, so its list data is invalid, unlike the pushed-over news
        // earlier.
        assertTrue(destroyed((clubs as AssociationsScreenView).recyclerView))

        // An open menu is closed first.
        openMenu(main)
        main.onBackPressed()
        // Back only starts the drawer's close; slide steps it shut before the screen is compared.
        slide(types, false)
        assertSame(types, top(main))

        // Back on a root other than the news returns to the news instead of finishing.
        main.onBackPressed()
        assertTrue(top(main) is NewsScreenView)
        assertFalse(main.isFinishing)
        // Back on the news root finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
