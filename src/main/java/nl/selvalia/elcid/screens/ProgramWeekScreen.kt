/*
 * Shows the week program as one entry per distinct date, read from the local Realm database, and
 * lets the user enter a group number that is sent with each ProgramRequest. viewCreated wires the
 * adapter, a focus listener on the header's group field and a live Realm query sorted by start
 * time and made distinct by formatted date; each change to that query rebuilds the day list
 * through updateItems. onRefresh starts a request for the current groupId and drives the loading
 * state, and its callbacks clear loading and show blocking dialogs for an invalid group or a
 * failure. The group number is kept in shared preferences, and the Realm and any pending request
 * are released in onDestroy.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.realm.RealmResults
import io.realm.Sort
import nl.selvalia.elcid.R
import nl.selvalia.elcid.adapters.ProgramWeekAdapter
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.getGroupNumber
import nl.selvalia.elcid.extensions.getString
import nl.selvalia.elcid.extensions.hideKeyboard
import nl.selvalia.elcid.extensions.sharedPreferences
import nl.selvalia.elcid.extensions.setGroupNumber
import nl.selvalia.elcid.extensions.trim
import nl.selvalia.elcid.models.ProgramDay
import nl.selvalia.elcid.models.realm.ProgramItem
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.ProgramRequest
import nl.selvalia.elcid.screens.views.ProgramWeekScreenView

class ProgramWeekScreen : BaseDrawerScreen<ProgramWeekScreenView>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Realm owned by this screen, opened at construction and closed in onDestroy, so programItems
     * must not be read after that.
     */
    private val realm = defaultRealm()
    /**
     * Assigned in viewCreated before the first updateItems call, which reads it and would throw if
     * it ran earlier.
     */
    private lateinit var programItems: RealmResults<ProgramItem>

    private val adapter by lazy { ProgramWeekAdapter() }
    /**
     * An empty string means no group is entered, and the header subtitle is told so through
     * setGroupId.
     */
    private var groupId = ""
    /**
     * Latest request, kept so a forced refresh or onDestroy can cancel it and a non-forced refresh
     * can check whether it is still running.
     */
    private var request: ProgramRequest? = null
    /**
     * Last value passed to setLoading, so repeated calls with the same value do nothing.
     */
    private var isLoading = false

    private val dateDayFormatter = ProgramItem.getDateFormatter("d")
    private val dateMonthFormatter = ProgramItem.getDateFormatter("MMMM")
    private val dateWeekdayFormatter = ProgramItem.getDateFormatter("EEEE")

    override fun createView() = ProgramWeekScreenView(activity)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(false, R.string.side_menu_week_program)
        setupDrawer(DrawerItem.PROGRAM)

        adapter.emptyView = view.emptyView

        view.recyclerView.adapter = adapter
        view.refreshLayout.setOnRefreshListener(this)
        // The group is committed only when the field loses focus, not on every keystroke.
        adapter.headerViewHolder.view.groupEditText.setOnFocusChangeListener { _, focused ->
            if (!focused) {
                hideKeyboard(activity, view)

                // Saved before setGroupId overwrites it, so a forced reload happens only when the
                // committed text differs from the previous group.
                val originalGroup = groupId
                adapter.headerViewHolder.view.groupEditText.trim()
                setGroupId(adapter.headerViewHolder.view.groupEditText.getString())
                if (!originalGroup.contentEquals(groupId)) {
                    onRefresh(forceLoader = true)
                }
            }
        }

        programItems = realm.where(ProgramItem::class.java)
                .sort("startTimestamp", Sort.ASCENDING)
                .distinct("formattedDate")
                .findAll()
        // Any change to the matching ProgramItem rows rebuilds the list, so later writes show up
        // without calling updateItems again.
        programItems.addChangeListener { _, _ ->
            updateItems()
        }

        adapter.onItemClickListener = { item ->
            navigator.navigateTo(ProgramDayScreen(item.weekDay, item.formattedDate))
        }

        // Restores the saved group before the first refresh so the request uses it; setGroupId
        // also writes it back to preferences unchanged.
        setGroupId(sharedPreferences(context).getGroupNumber())
        adapter.headerViewHolder.view.groupEditText.setText(groupId)

        // Shows the cached days at once; the following onRefresh() then forces a new request.
        updateItems()
        onRefresh()
    }

    /**
     * Updates memory, preferences and the header subtitle, but not the text field, so callers that
     * change the group from code must set the field themselves, as the invalid-group dialog does.
     */
    internal fun setGroupId(groupId: String) {
        this.groupId = groupId

        sharedPreferences(context).setGroupNumber(groupId)
        adapter.headerViewHolder.updateSubtitle(groupId.isNotEmpty())
    }

    internal fun setLoading(loading: Boolean) {
        if (isLoading == loading) {
            return
        }

        isLoading = loading
        view.setRefreshing(loading)
        adapter.isLoading = loading
    }

    /**
     * Builds one ProgramDay per result, formatting the item's start date with the patterns "d",
     * "MMMM" and "EEEE" for the day number, month and weekday.
     */
    private fun updateItems() {
        val days = ArrayList<ProgramDay>()
        programItems.forEach { item ->
            val date = item.getStartDate()
            val day = ProgramDay()
            day.day = dateDayFormatter.format(date)
            day.month = dateMonthFormatter.format(date)
            day.weekDay = dateWeekdayFormatter.format(date)
            day.formattedDate = item.formattedDate
            day.imageUrl = item.imageUrl

            days.add(day)
        }
        adapter.updateItems(days)
    }

    override fun onRefresh() {
        // A swipe always cancels any running request and shows the spinner.
        onRefresh(forceLoader = true)
    }

    /**
     * Forced calls cancel the running request and always show the spinner; otherwise a request
     * that is not DONE is left alone, and the spinner appears only when the list is empty, so
     * cached days stay visible.
     */
    internal fun onRefresh(forceLoader: Boolean) {
        if (forceLoader) {
            request?.cancelRequest()
        } else {
            // Leave a request that is still running alone
            val request = this.request
            if (request != null && request.state != BaseRequest.State.DONE) {
                return
            }
        }

        if (forceLoader || adapter.itemCount == 0) {
            setLoading(true)
        }

        // Replaces the field, so only the newest request can be cancelled later.
        request = ProgramRequest(RequestManager.getInstance(), groupId)
        request?.callback = object : ProgramRequest.Callback {
            override fun onSuccess() {
                setLoading(false)
            }

            override fun invalidGroup() {
                setLoading(false)

                val activity = context as? Activity
                // The dialog is skipped only when the context is an activity that is finishing; a
                // non-activity context still gets it.
                if (activity == null || !activity.isFinishing) {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(R.string.program_week_invalid_group_title)
                        setMessage(R.string.program_week_invalid_group_message)
                        setPositiveButton(R.string.ok) { _, _ ->
                            setGroupId("")
                            adapter.headerViewHolder.view.groupEditText.setText("")
                            onRefresh(forceLoader = true)
                        }
                        show()
                    }
                }
            }

            override fun onFailure() {
                setLoading(false)

                val activity = context as? Activity
                if (activity == null || !activity.isFinishing) {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(R.string.request_error_title)
                        setMessage(R.string.request_error_message)
                        setPositiveButton(R.string.retry) { _, _ ->
                            onRefresh(forceLoader = forceLoader)
                        }
                        setNegativeButton(R.string.cancel, null)
                        show()
                    }
                }
            }
        }
        request?.enqueue()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The request is cancelled and the Realm closed; programItems cannot be used after this.
        request?.cancelRequest()
        realm.close()
    }
}
