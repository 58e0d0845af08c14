/*
 * Shows the details of one program item, loaded from Realm by id, and lets the user open the
 * item's locations as web links. viewCreated looks up the item, fills the description, header
 * image and title header, and adds a sticky button only when the item has at least one location.
 * The button opens a single location directly, or, for several, a bottom sheet listing them. The
 * Realm opened when the screen is built stays open until onDestroy closes it.
 */
package nl.selvalia.elcid.screens

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.realm.Realm
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.drawable
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.selectableItemBackgroundDrawable
import nl.selvalia.elcid.extensions.drawableLeft
import nl.selvalia.elcid.extensions.startActivityIfFound
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.models.ProgramLocation
import nl.selvalia.elcid.models.realm.ProgramItem
import nl.selvalia.elcid.screens.views.ProgramDayDetailScreenView
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.wrapContent

class ProgramDayDetailScreen constructor(
    private val programItemId: Int
) : BaseDetailScreen<ProgramDayDetailScreenView>() {
    /**
     * Opened when the screen is constructed and closed in onDestroy; the loaded ProgramItem is
     * read through it.
     */
    private val realm = defaultRealm()
    private lateinit var programItem: ProgramItem
    /**
     * Lazy so the list is first built after viewCreated assigns programItem; reading it earlier
     * throws because programItem is lateinit. It is computed once and then reused for the button
     * label, the click handling and the bottom sheet rows.
     */
    private val locations: ArrayList<ProgramLocation> by lazy {
        programItem.getLocationList()
    }

    override fun createView() = ProgramDayDetailScreenView(activity)

    override fun viewCreated() {
        super.viewCreated()

        val programItem = realm.where(ProgramItem::class.java)
                .equalTo("id", programItemId)
                .findFirst()

        if(programItem == null) {
            // Posted so the back navigation runs after viewCreated returns; programItem stays
            // unassigned on this path, so nothing may read locations afterwards.
            view.post { navigator.goBack() }
            return
        } else {
            this.programItem = programItem
        }

        view.textView.text = programItem.descriptionText
        view.loadHeaderImageUrl(programItem.imageUrl)
        view.titleHeaderView.configure(programItem.name, programItem.getDisplayTime(context), programItem.getAllLocationTitles())

        // No locations means no button; the label is plural only above one, e.g. 2 locations picks
        // show_locations and 1 picks show_location.
        if(locations.isNotEmpty()) {
            showStickyButton(
                    context.string(if(locations.size > 1) R.string.show_locations else R.string.show_location),
                    View.OnClickListener { stickyButtonClicked() }
            )
        }
    }

    private fun stickyButtonClicked() {
        // A single location skips the chooser; this branch is reached only when the list is
        // non-empty, so first() cannot fail.
        if(locations.size == 1) {
            locationClicked(locations.first().googleMapsUrl)
        } else {
            val dialog = BottomSheetDialog(context)
            val view = BottomSheetLocationsView(context)

            // The sheet is dismissed before the intent starts so it does not remain open behind
            // the opened link.
            view.itemClicked = {
                dialog.dismiss()
                locationClicked(it.googleMapsUrl)
            }

            dialog.setContentView(view)
            dialog.show()
        }
    }

    private fun locationClicked(url: String) {
        activity.startActivityIfFound(
                webIntent(url)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    /**
     * Inner so it can read the outer screen's locations; it builds one clickable row per location
     * in list order, under a title.
     */
    inner class BottomSheetLocationsView(context: Context): _LinearLayout(context) {
        /**
         * Stays null until stickyButtonClicked sets it, and a row click does nothing while it is
         * null.
         */
        var itemClicked: ((ProgramLocation) -> Unit)? = null

        init {
            orientation = LinearLayout.VERTICAL

            textView {
                textSize = 20f
                textColorResource = R.color.textColor
                horizontalPadding = dip(16)
                verticalPadding = dip(16)
                typeface = context.font(R.font.agency_fb_bold)
                setText(R.string.choose_location)
            }.lparams(matchParent, wrapContent)

            scrollView {
                verticalLayout {
                    verticalPadding = dip(4)

                    for(location in locations) {
                        textView {
                            backgroundDrawable = context.selectableItemBackgroundDrawable

                            textSize = 18f
                            textColorResource = R.color.textColor
                            horizontalPadding = dip(16)
                            verticalPadding = dip(16)
                            drawableLeft = context.drawable(R.drawable.ic_location_small)
                            compoundDrawablePadding = dip(16)
                            setOnClickListener {
                                itemClicked?.invoke(location)
                            }

                            text = location.name
                        }.lparams(matchParent, wrapContent)
                    }
                }.lparams(matchParent, wrapContent)
            }.lparamsMargin(matchParent)
        }
    }
}
