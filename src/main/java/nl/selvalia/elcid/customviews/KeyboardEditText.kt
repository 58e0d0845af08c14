package nl.selvalia.elcid.customviews

import android.content.Context
import android.view.KeyEvent
import android.widget.EditText

/**
 * An EditText that also drops its focus when back closes the keyboard, so focus listeners see the
 * edit as finished.
 */
class KeyboardEditText(context: Context) : EditText(context) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) clearFocus()
        return super.onKeyPreIme(keyCode, event)
    }
}
