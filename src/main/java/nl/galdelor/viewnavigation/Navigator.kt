/*
 * Keeps a stack of Screen objects for one container and forwards the activity's calls to the top
 * one. Each navigation ends any running transition, changes the stack, creates the incoming
 * screen's view if it has none, and hands both screens to show. show adds the incoming view, moves
 * the lifecycle from the old screen to the new one and starts the animation. When the animation
 * ends, the outgoing view is removed and the screens dropped from the stack are destroyed.
 */
package nl.galdelor.viewnavigation

import android.animation.Animator
import android.app.Activity
import android.content.Intent

import nl.galdelor.viewnavigation.transitions.DefaultTransition
import nl.galdelor.viewnavigation.transitions.Transition

/**
 * Keeps a back stack of screens in a container and passes the activity's lifecycle on to them.
 * Only the top screen's view stays in the container, and only the top screen is started and
 * resumed.
 */
class Navigator private constructor(
    private val activity: Activity,
    val container: ScreenContainer,
    screens: List<Screen<*>>
) {

    /**
     * Copied, so the list given to with is never changed; index 0 is the root and the last element
     * is the top. An empty list makes top throw NoSuchElementException on its first use.
     */
    private val stack = screens.toMutableList()
    private val top get() = stack.last()

    /**
     * These follow the activity, so show takes an incoming screen only as far as the activity is:
     * while the activity is stopped, a navigation starts and resumes nothing.
     */
    private var started = false
    private var resumed = false

    private var nextTransition: Transition? = null
    private var runningAnimator: Animator? = null

    fun onCreate() {
        // The screens beneath get their views when they first come to the top, as the window's
        // insets are known by then
        top.create(this, activity)
        container.addView(top.view)
    }

    fun onStart() {
        started = true
        top.onStart()
    }

    fun onResume() {
        resumed = true
        top.onResume()
    }

    fun onPause() {
        resumed = false
        top.onPause()
    }

    fun onStop() {
        started = false
        top.onStop()
    }

    fun onDestroy() {
        finishTransition()
        // Top first, the reverse of creation order; screens that never reached the top have no
        // view and are skipped.
        stack.asReversed().filter { it.isCreated }.forEach { it.onDestroy() }
        stack.clear()
    }

    fun handleBack(): Boolean = top.handleBack()

    fun atRoot(): Boolean = stack.size == 1

    /**
     * The transition is used for the next navigation only.
     */
    fun overrideTransition(transition: Transition): Navigator {
        nextTransition = transition
        return this
    }

    fun navigateTo(screen: Screen<*>) {
        finishTransition()
        val from = top
        stack.add(screen)
        screen.create(this, activity)
        show(from, screen, Direction.FORWARD, emptyList())
    }

    fun goBack() {
        finishTransition()
        // Needs at least two screens: with only the root, the stack is empty after this and top
        // throws. Screen.handleBack checks atRoot first.
        val from = stack.removeAt(stack.lastIndex)
        if (!top.isCreated) top.create(this, activity)
        show(from, top, Direction.BACKWARD, listOf(from))
    }

    fun navigateToNewRoot(screen: Screen<*>, direction: Direction = Direction.FORWARD) {
        finishTransition()
        // Top first, so dropped.first() is the screen that animates out. Example: [A, B, C]
        // becomes [D]; C animates out, and A, B and C are destroyed when it ends, A and B only if
        // they have views.
        val dropped = stack.asReversed().toList()
        stack.clear()
        stack.add(screen)
        screen.create(this, activity)
        show(dropped.first(), screen, direction, dropped)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        top.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        top.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A transition still running is finished first, so its views leave the container and the
     * screens it drops are destroyed.
     */
    private fun finishTransition() {
        runningAnimator?.end()
    }

    /**
     * Moves from one screen to the other as an activity would: the old screen is paused and
     * stopped, the new one started and resumed. The dropped screens are destroyed once the
     * transition has ended.
     */
    private fun show(from: Screen<*>, to: Screen<*>, direction: Direction, dropped: List<Screen<*>>) {
        val transition = nextTransition ?: DefaultTransition()
        nextTransition = null

        // Added after from's view, so the incoming view is drawn above the outgoing one during the
        // transition.
        container.addView(to.view)

        if (resumed) from.onPause()
        if (started) from.onStop()
        if (started) to.onStart()
        if (resumed) to.onResume()

        runningAnimator = transition.animate(from.view, to.view, direction, object : Transition.Callback {
            override fun onAnimationEnd() {
                runningAnimator = null
                // A screen that stays on the stack after navigateTo keeps this view, and goBack
                // adds the same view back.
                container.removeView(from.view)
                dropped.filter { it.isCreated }.forEach { it.onDestroy() }
            }
        })
    }

    class Builder internal constructor(
        private val activity: Activity,
        private val container: ScreenContainer,
        private val screens: List<Screen<*>>
    ) {
        fun build() = Navigator(activity, container, screens)
    }

    companion object {
        fun with(activity: Activity, container: ScreenContainer, screen: Screen<*>) = Builder(activity, container, listOf(screen))

        /**
         * Starts with a whole back stack, the first screen at the root and the last on top.
         */
        fun with(activity: Activity, container: ScreenContainer, screens: List<Screen<*>>) = Builder(activity, container, screens)
    }

}
