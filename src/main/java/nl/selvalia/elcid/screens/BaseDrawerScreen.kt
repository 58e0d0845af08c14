/*
 * Base for top-level screens that share a side navigation drawer. It maps each drawer item to a
 * root screen, keeps the checked entry in sync, swaps the toolbar icon between menu and back, and
 * decides what the back key does. Subclasses call setupDrawer with their own item. onStart then
 * sets the lock mode and icon from shouldShowBackButton. onResume opens the drawer once if
 * requested. handleBack closes the drawer, pops the stack, or returns to News, in that order.
 */
package nl.selvalia.elcid.screens

import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import nl.galdelor.viewnavigation.Direction
import nl.galdelor.viewnavigation.Screen
import nl.galdelor.viewnavigation.transitions.DefaultTransition
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.drawable
import nl.selvalia.elcid.extensions.startActivityIfFound
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.models.realm.Contact
import nl.selvalia.elcid.screens.transitions.DrawerTransition
import nl.selvalia.elcid.screens.views.BaseDrawerScreenView

abstract class BaseDrawerScreen<V : BaseDrawerScreenView> : BaseScreen<V>() {

    /**
     * One-shot flag: onResume opens the drawer and clears it, so it opens only on the first resume
     * after being set.
     */
    var drawerInitiallyOpen = false
    var shouldShowBackButton = false

    /**
     * The setter uses the view, so assign it only once the view exists.
     */
    protected var drawerLocked = false
        set(value) {
            field = value
            if (value) {
                view.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            } else {
                view.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        }

    /**
     * The initializer writes the backing field directly without running the setter, so the drawer
     * is not checked until something assigns this property.
     */
    protected var selectedNavigationItem: DrawerItem = DrawerItem.default
        set(value) {
            field = value
            view.navDrawerView.setCheckedItem(value)
        }

    protected fun setupDrawer(selectedItem: DrawerItem) {
        // Assigning here runs the setter, which checks the matching drawer row.
        selectedNavigationItem = selectedItem
        setToolbarMenuButton()

        view.navDrawerView.setOnItemSelectedListener { navigationItem ->
            view.drawerLayout.closeDrawer(Gravity.START)

            // Picking the entry that is already selected only closes the drawer.
            if (navigationItem != selectedNavigationItem) {
                selectedNavigationItem = navigationItem
                when (navigationItem) {
                    DrawerItem.NEWS -> {
                        changeDrawerItem(NewsScreen())
                    }
                    DrawerItem.INFO -> {
                        changeDrawerItem(InfoScreen())
                    }
                    DrawerItem.DEALS -> {
                        changeDrawerItem(DealsScreen())
                    }
                    DrawerItem.PROGRAM -> {
                        changeDrawerItem(ProgramWeekScreen())
                    }
                    DrawerItem.ASSOCIATIONS -> {
                        changeDrawerItem(AssociationTypeScreen())
                    }
                    DrawerItem.MY_QR -> {
                        changeDrawerItem(MyQRCodeScreen())
                    }
                    DrawerItem.CONTACT -> {
                        // The Realm is opened only for this lookup and closed right after
                        // findFirst, which yields null when no Contact is stored.
                        val realm = defaultRealm()
                        val contact = realm.where(Contact::class.java).findFirst()
                        realm.close()
                        changeDrawerItem(ContactDetailScreen(contact))
                    }
                    DrawerItem.QR_CODE -> {
                        changeDrawerItem(QRCodeScreen())
                    }
                }
            }
        }

        view.navDrawerView.setCreatedByClickListener {
            context.startActivityIfFound(
                webIntent(context.string(R.string.side_menu_selvalia_link_url))
            )
        }
    }

    protected fun setToolbarMenuButton() {
        view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_menu)
        view.toolbar?.setNavigationOnClickListener {
            if (view.drawerLayout.isDrawerOpen(Gravity.START)) {
                view.drawerLayout.closeDrawer(Gravity.START)
            } else {
                view.drawerLayout.openDrawer(Gravity.START)
            }
        }
    }

    /**
     * Replaces the whole back stack with the new screen using the drawer transition, so switching
     * sections never stacks screens.
     */
    private fun changeDrawerItem(newScreen: Screen<*>) {
        navigator.overrideTransition(DrawerTransition())
            .navigateToNewRoot(newScreen)
    }

    /**
     * Runs on every start, so the lock mode and toolbar icon always match shouldShowBackButton,
     * even if a subclass changed drawerLocked.
     */
    override fun onStart() {
        super.onStart()
        if (shouldShowBackButton) {
            drawerLocked = true
            setToolbarBackButton()
        } else {
            drawerLocked = false
            setToolbarMenuButton()
        }
    }

    override fun onResume() {
        super.onResume()

        if (drawerInitiallyOpen) {
            drawerInitiallyOpen = false
            view.drawerLayout.openDrawer(Gravity.START)
        }
    }

    /**
     * Checks in order: an open drawer is closed; otherwise the stack is popped when not at root; a
     * root screen other than News is replaced by News with a backward transition. Only the News
     * root returns false, which leaves the back press unhandled.
     */
    override fun handleBack(): Boolean {
        if (view.drawerLayout.isDrawerOpen(Gravity.START)) {
            view.drawerLayout.closeDrawer(Gravity.START)
            return true
        } else if (!navigator.atRoot()) {
            navigator.goBack()
            return true
        } else if (selectedNavigationItem != DrawerItem.NEWS) {
            navigator.overrideTransition(DefaultTransition())
                .navigateToNewRoot(NewsScreen(), Direction.BACKWARD)
            return true
        }
        return false
    }

    enum class DrawerItem {
        NEWS, INFO, DEALS, PROGRAM, ASSOCIATIONS, MY_QR, CONTACT, QR_CODE;

        companion object {
            /**
             * Used as the initial selection and matches the screen that handleBack falls back to.
             */
            val default = NEWS
        }
    }
}
