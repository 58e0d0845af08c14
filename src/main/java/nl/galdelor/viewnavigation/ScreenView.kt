package nl.galdelor.viewnavigation

import android.content.Context
import android.widget.FrameLayout

/**
 * The root view of a screen.
 */
open class ScreenView(context: Context) : FrameLayout(context)
