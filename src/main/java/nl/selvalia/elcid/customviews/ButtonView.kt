/*
 * A Button under its own type, with no behaviour of its own.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.widget.Button

class ButtonView(context: Context) : Button(context)
