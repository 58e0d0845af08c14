/*
 * An EditText under its own type, with no behaviour of its own.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.widget.EditText

class KeyboardEditText(context: Context) : EditText(context)
