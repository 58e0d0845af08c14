package nl.galdelor.viewnavigation

import android.content.Context
import android.widget.FrameLayout

/**
 * Holds the view of the top screen, and during a transition also the view it comes from.
 */
open class ScreenContainer(context: Context) : FrameLayout(context)
