/*
 * Exercises the news, deals and information lists through their views. Helpers find the shown
 * screen as the last child of the screen container, then its SwipeRefreshLayout, its RecyclerView
 * and the item view at each adapter position. Tests serve JSON and wait for the titles. They then
 * check order and row types, a tap to a detail with its analytics log, and each list's pull, empty
 * text and error dialog with retry.
 */
package nl.selvalia.elcid

import android.app.Activity
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nl.galdelor.viewnavigation.ScreenView
import nl.selvalia.elcid.adapters.DealsAdapter
import nl.selvalia.elcid.adapters.InfoAdapter
import nl.selvalia.elcid.adapters.NewsAdapter
import nl.selvalia.elcid.customviews.InsetsScreenContainer
import nl.selvalia.elcid.customviews.SponsorView
import nl.selvalia.elcid.screens.views.DealsDetailScreenView
import nl.selvalia.elcid.screens.views.InfoDetailScreenView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The news, deals and information screens: their lists, a tap to the detail (for the news in
 * NavigationTest), and each list's refresh, empty text and error dialog.
 */
class ListsTest : AppTest() {

    /**
     * Each entry's label starts with Label, which titles drops. The deals analytics log quotes it.
     * date defaults to 0, so entries made without one tie on date.
     */
    private fun entry(id: Int, title: String, date: Int = 0) =
        """{"id": $id, "title": "$title", "text": "About $title", "date": $date, "label": "Label $id"}"""

    // The shown screen's view is the last one in the screen container.
    private fun screen(main: Activity): ScreenView =
        main.window.decorView.all<InsetsScreenContainer>().first().let { it.getChildAt(it.childCount - 1) as ScreenView }

    private fun refreshLayout(main: Activity) = screen(main).all<SwipeRefreshLayout>().first()

    private fun list(main: Activity) = refreshLayout(main).all<RecyclerView>().first()

    /**
     * Gives one view per adapter position; a position with no laid-out holder gives null, so only
     * rows drawn on screen can be checked.
     */
    private fun rows(main: Activity) = list(main).let { list -> (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)?.itemView } }

    // The shown texts of the list and its empty text, without the labels.
    private fun titles(main: Activity) = texts(refreshLayout(main)).filterNot { it.startsWith("Label") }

    private fun openFromMenu(main: Activity, title: String) {
        main.menu(title)
        settle()
    }

    // A pull ends, once the spinner's animation has ended, in the layout's listener; nothing draws
    // under Robolectric, so no animation ends, and the listener is called here as that end does.
    private fun pull(main: Activity) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refreshLayout(main)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun news() {
        serve("""{"news": [${entry(1, "Older", 100)}, ${entry(2, "Newest", 200)}, ${entry(3, "Oldest", 50)}]}""")
        val main = startMain().get()
        waitFor("the news") { titles(main).size == 3 }
        settle()
        // News come newest first by date: 200, 100, 50.
        assertEquals(listOf("Newest", "Older", "Oldest"), titles(main))
        val rows = rows(main)
        // Position 0 is a sponsor row, the first entry gets the big view and the later ones the
        // plain view.
        assertTrue(rows[0] is SponsorView && rows[1] is NewsAdapter.NewsBigView && rows[2] is NewsAdapter.NewsView)
    }

    @Test
    fun dealsFromTheMenuLogTheirTaps() {
        serve("""{"deals": [${entry(1, "Coffee", 100)}, ${entry(2, "Bikes", 200)}]}""")
        val main = startMain().get()
        openFromMenu(main, "Deals")
        waitFor("the deals") { titles(main).size == 2 }
        settle()
        // Deals are ordered by date descending as well: Bikes (200) before Coffee (100).
        assertEquals(listOf("Bikes", "Coffee"), titles(main))
        val rows = rows(main)
        assertTrue(rows[0] is SponsorView && rows[1] is DealsAdapter.DealBigView && rows[2] is DealsAdapter.DealView)

        // rows[2] is the older deal, Coffee, with id 1.
        rows[2]!!.performClick()
        settle()
        // The tap logs, under the Analytics tag, the tapped deal's label, id and quoted title, in
        // that order.
        assertEquals(listOf("tap: Label 1 1 \"Coffee\""), ShadowLog.getLogsForTag("Analytics").map { it.msg })
        assertTrue(screen(main) is DealsDetailScreenView)
        assertTrue(texts(screen(main)).containsAll(listOf("Coffee", "About Coffee")))
    }

    @Test
    fun informationInTheServersOrder() {
        serve("""{"info": [${entry(3, "Desk")}, ${entry(1, "First aid")}, ${entry(2, "Buses")}]}""")
        val main = startMain().get()
        openFromMenu(main, "Information")
        waitFor("the information") { titles(main).size == 3 }
        settle()
        // All dates are 0, and the list keeps the served order rather than id order (3, 1, 2).
        assertEquals(listOf("Desk", "First aid", "Buses"), titles(main))
        val rows = rows(main)
        // Information has no big first row: the first entry after the sponsor is already an
        // InfoView.
        assertTrue(rows[0] is SponsorView && rows[1] is InfoAdapter.InfoView)

        rows[1]!!.performClick()
        settle()
        assertTrue(screen(main) is InfoDetailScreenView)
        assertTrue(texts(screen(main)).containsAll(listOf("Desk", "About Desk")))
    }

    @Test
    fun eachListRefreshesShowsItsEmptyTextAndRetriesAfterAnError() {
        val main = startMain().get()
        // All three kinds run in one activity, each with its JSON key, menu title and empty-text
        // resource.
        for ((kind, menu, empty) in listOf(Triple("news", "News", R.string.news_empty), Triple("deals", "Deals", R.string.deals_empty), Triple("info", "Information", R.string.info_empty))) {
            openFromMenu(main, menu)
            // A pull starts nothing while the first load is running.
            waitFor("$kind's first load") { titles(main) == listOf(app.getString(empty)) && !refreshLayout(main).isRefreshing }
            // Nothing was served before this kind's first load, which ended in the empty text;
            // this body is what the pull should load.
            serve("""{"$kind": [${entry(1, "One $kind")}]}""")
            pull(main)
            waitFor("$kind after a pull") { titles(main) == listOf("One $kind") }

            serve("""{"$kind": []}""")
            pull(main)
            waitFor("$kind's empty text") { titles(main) == listOf(app.getString(empty)) }

            // A body that is not JSON makes the refresh fail, and the request error dialog opens.
            serve("unreadable")
            pull(main)
            waitFor("$kind's error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(app.getString(R.string.request_error_title) in texts(dialog.window!!.decorView))
            // The retry reads whatever is served when its button is pressed, so the next answer is
            // served before the click.
            serve("""{"$kind": [${entry(2, "Two $kind")}]}""")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("$kind after a retry") { titles(main) == listOf("Two $kind") }
        }
    }
}
