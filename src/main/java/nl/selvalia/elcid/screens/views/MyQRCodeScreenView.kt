/*
 * Builds a screen with a toolbar over a frame that stacks a form for email and birthdate, a QR
 * code display and a progress wheel. The form starts visible and the QR view starts hidden (GONE).
 * Nothing here switches between them, so the owner of this screen toggles the public
 * createCodeView and qrCodeView visibility itself. The birthdate field is filled only through a
 * date picker, whose chosen day is kept in a shared calendar. showLoader and hideLoader pair the
 * wheel's spinning with its visibility, and MyQRCodeView.loadImage fills the QR image from a
 * string through Picasso.
 */
package nl.selvalia.elcid.screens.views

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import java.text.DecimalFormat
import java.util.Calendar

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.ClearableEditText
import nl.selvalia.elcid.customviews.ProgressWheel
import nl.selvalia.elcid.extensions.color
import nl.selvalia.elcid.extensions.defaultStyle
import nl.selvalia.elcid.extensions.defaultToolbar
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.hideKeyboard
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.progressWheel
import nl.selvalia.elcid.extensions.setLineSpacingMult

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.themedButton
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class MyQRCodeScreenView(context: Context) : BaseDrawerScreenView(context) {

  private lateinit var progressWheel: ProgressWheel

  lateinit var createCodeView: CreateQRCodeView
  lateinit var qrCodeView: MyQRCodeView

  init {
    // The third argument is false, so the tree is built without being set as an activity's content
    // view; ui.view is then handed to setupView.
    val ui = AnkoContextImpl(context, context, false).apply {
      verticalLayout {
        backgroundColor = Color.parseColor("#FFECEDF1")
        defaultToolbar()

        // The frame lets the progress wheel, added after the content layout, draw on top of the
        // form or QR view while it is shown.
        frameLayout {
          verticalLayout {
            createCodeView =
              ankoView({ CreateQRCodeView(it) }, theme = 0) {}
            qrCodeView =
              ankoView({ MyQRCodeView(it) }, theme = 0) { visibility = View.GONE }
          }.apply { lparamsMargin(matchParent, matchParent) }
          // The wheel stays hidden until showLoader is called.
          progressWheel = progressWheel { visibility = View.GONE }
        }
      }.apply { lparamsMargin(matchParent, matchParent) }
    }
    setupView(ui.view)
  }

  /**
   * progressWheel is assigned during init, so both loader methods can be called any time after
   * construction.
   */
  fun showLoader() {
    progressWheel.spin()
    progressWheel.visibility = View.VISIBLE
  }

  fun hideLoader() {
    progressWheel.stopSpinning()
    progressWheel.visibility = View.GONE
  }


  class CreateQRCodeView(context: Context) : _FrameLayout(context) {
    /**
     * Starts at the current moment. Only year, month and day are ever overwritten, so the time
     * fields keep their initial values.
     */
    var calendar = Calendar.getInstance()
    lateinit var generateQRCodeButton: Button
    lateinit var emailEditText: ClearableEditText
    lateinit var birthdateEditText: ClearableEditText

    init {
      verticalLayout {

        emailEditText = ankoView({ ClearableEditText(it) }, theme = 0) {
          defaultStyle()
          singleLine = true
          textSize = 17f
          hintResource = R.string.my_qr_code_email_placeholder

          backgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            setStroke(dip(1), context.color(R.color.formBorderColor))
          }

          gravity = Gravity.CENTER_VERTICAL
          horizontalPadding = dip(16)

          // OR-ing keeps any input flags already present on the view, such as those set by
          // defaultStyle, and adds the text class.
          inputType = inputType or InputType.TYPE_CLASS_TEXT
          imeOptions = EditorInfo.IME_ACTION_DONE

          // The work is posted so it runs after the current key event finishes. Returning false
          // leaves the framework's own action handling in place.
          setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
              EditorInfo.IME_ACTION_DONE -> post {
                clearFocus()
                (context as? Activity)?.hideKeyboard()
              }
            }
            false
          }

        }.lparamsMargin(matchParent) {
          topMargin = dip(26)
          horizontalMargin = dip(26)
        }


        birthdateEditText = ankoView({ ClearableEditText(it) }, theme = 0) {
          defaultStyle()
          singleLine = true
          textSize = 17f
          hintResource = R.string.my_qr_code_birthdate_placeholder

          backgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            setStroke(dip(1), context.color(R.color.formBorderColor))
          }

          gravity = Gravity.CENTER_VERTICAL
          horizontalPadding = dip(16)

          // With focus disabled, a tap never raises the keyboard. The click listener below opens
          // the picker instead, and the text only changes through setText.
          isFocusable = false

          setOnClickListener {
            val dateSetListener = DatePickerDialog.OnDateSetListener { dpView, year, monthOfYear, dayOfMonth ->
              calendar.set(Calendar.YEAR, year)
              // The picker's month is zero-based like Calendar's, so it is stored unchanged. Only
              // the displayed text adds one.
              calendar.set(Calendar.MONTH, monthOfYear)
              calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
              // With the "00" pattern, single digits are padded. For example, dayOfMonth 5 and
              // monthOfYear 2 produce "05-03-" followed by the year, which is not padded.
              val dateFormat = DecimalFormat("00")
              setText("${dateFormat.format(dayOfMonth)}-${dateFormat.format(monthOfYear + 1)}-$year")
            }

            val dialog = DatePickerDialog(
                context,
                dateSetListener,
                // open the dialog on the last picked date, today by default
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            // A new dialog and listener are created on every click. Each one reads the shared
            // calendar at that moment.
            dialog.show()
          }


        }.lparamsMargin(matchParent) {
          topMargin = dip(15)
          horizontalMargin = dip(26)
        }


        textView {
          textResource = R.string.my_qr_code_explanation
          textColor = Color.parseColor("#A8A8A8")
          textSize = 12f
          gravity = Gravity.CENTER
          setLineSpacingMult(1.16f)
        }.lparams(wrapContent, wrapContent) {
          horizontalMargin = dip(55)
          topMargin = dip(15)
        }

        // The button gets no click handler here; any handler has to be attached from outside this
        // class.
        generateQRCodeButton = themedButton(R.style.LargeButton) {
          textResource = R.string.my_qr_code_create_qr_code_button
          horizontalPadding = dip(50)
        }.lparams(wrapContent, wrapContent) {
          gravity = Gravity.CENTER_HORIZONTAL
          topMargin = dip(40)
          bottomMargin = dip(20)
        }


        // Children of this layout may draw into its padding area instead of being clipped at it.
        setClipToPadding(false)
      }
    }
  }

  class MyQRCodeView(context: Context) : _LinearLayout(context) {
    private lateinit var qrCodeImageView: ImageView
    /**
     * Assigned unconditionally in init, so it needs no lateinit. It is public so a click handler
     * can be attached from outside.
     */
    var changeQRCodeTextView: TextView

    init {
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER
      topPadding = dip(25)


      relativeLayout {
        // The generated id lets the explanation text and the QR image be positioned relative to
        // the holder graphic.
        val qrHolderId = View.generateViewId()
        imageView {
          id = qrHolderId
          imageResource = R.drawable.ic_my_qr_holder
        }.lparams(wrapContent, wrapContent) {
          centerHorizontally()
        }

        textView {
          id = View.generateViewId()
          textResource = R.string.my_qr_code_qr_code_explanation
          textColor = Color.parseColor("#A8A8A8")
          textSize = 15f
          gravity = Gravity.CENTER
          setLineSpacingMult(1.16f)
        }.lparams(wrapContent, wrapContent) {
          // The text is pinned to the holder's top edge and spans its width, inset by a 40dp
          // margin, so it overlays the upper part of the graphic.
          addRule(RelativeLayout.ALIGN_TOP, qrHolderId)
          addRule(RelativeLayout.ALIGN_LEFT, qrHolderId)
          addRule(RelativeLayout.ALIGN_RIGHT, qrHolderId)
          margin = dip(40)
        }


        qrCodeImageView = imageView {
          id = View.generateViewId()
        }.lparams(dip(250), dip(250)) {
          // This 250dp square is pinned to the holder's bottom edge with the same 40dp inset.
          // Being added later, it draws above the holder image.
          addRule(RelativeLayout.ALIGN_BOTTOM, qrHolderId)
          addRule(RelativeLayout.ALIGN_LEFT, qrHolderId)
          addRule(RelativeLayout.ALIGN_RIGHT, qrHolderId)
          margin = dip(40)
        }

      }.lparamsMargin(matchParent, wrapContent)

      changeQRCodeTextView = textView {
        textResource = R.string.my_qr_code_change_qr_code
        textColorResource = R.color.tertiaryColor
        textSize = 15f
        gravity = Gravity.CENTER
      }.lparams {
        topMargin = dip(30)
        horizontalMargin = dip(20)
      }
    }

    /**
     * ifBlank maps whitespace-only strings to null as well as empty ones, so Picasso never
     * receives a blank path. The placeholder drawable is passed to the project's fallback
     * extension for that case.
     */
    fun loadImage(qrCode: String) {
      Picasso.get()
          .load(qrCode.ifBlank { null }) // Picasso doesn't handle empty Strings nicely, so we have to supply it a nullable String
          .fallback(R.drawable.placeholder_image)
          .into(qrCodeImageView)
    }
  }

}
