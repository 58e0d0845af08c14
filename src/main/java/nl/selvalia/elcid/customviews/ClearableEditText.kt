/*
 * Adds a tap-to-clear icon to an EditText. Text and focus changes both recompute whether the icon
 * shows. A touch in the right-hand padding, where the icon sits, is taken over by onTouchEvent.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.widget.EditText

/**
 * An EditText that shows a clear icon at its end while it has focus and text; a tap on the icon
 * empties the field.
 */
class ClearableEditText(context: Context) : EditText(context) {

    // Null while the EditText constructor sets its first text, before this is initialised.
    private var clearIcon: Drawable? = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        // Runs after clearIcon is set, so the state missed while it was null is applied now.
        updateClearIcon()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateClearIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The whole touch on the icon is kept from the EditText, so it neither moves the cursor
        // nor clicks.
        if (compoundDrawables[2] != null && event.x >= width - totalPaddingRight) {
            // Emptying the text runs onTextChanged, which hides the icon again.
            if (event.action == MotionEvent.ACTION_UP) setText("")
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun updateClearIcon() {
        val icon = clearIcon?.takeIf { isFocused && length() > 0 }
        // The other three compound drawables are passed back unchanged, so only the right one is
        // replaced.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], icon, compoundDrawables[3])
    }
}
