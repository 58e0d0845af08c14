/*
 * Lets the user get a personal QR code by sending an email address and a birthdate, then shows the
 * returned image and stores its URL in shared preferences. On open, a stored non-blank URL is
 * shown at once instead of the input form. The form and the code view swap visibility: a
 * successful request hides the form, and the change dialog clears the fields and brings the form
 * back. Only one MyQRCodeRequest is kept, and each new attempt cancels the previous one.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import java.text.DecimalFormat
import java.util.Calendar
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.getMyQRCodeUrl
import nl.selvalia.elcid.extensions.hideKeyboard
import nl.selvalia.elcid.extensions.setMyQRCodeUrl
import nl.selvalia.elcid.extensions.sharedPreferences
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.MyQRCodeRequest
import nl.selvalia.elcid.screens.views.MyQRCodeScreenView
import org.jetbrains.anko.runOnUiThread

class MyQRCodeScreen : BaseDrawerScreen<MyQRCodeScreenView>(), MyQRCodeRequest.Callback {

    private var isLoading = false
    private var request: MyQRCodeRequest? = null

    /**
     * The posted block reads isLoading when it runs, not when it is posted, so rapid true/false
     * changes end on the latest state.
     */
    private fun setLoading(value: Boolean) {
        if(isLoading != value) {
            isLoading = value

            view.post {
                if (isLoading) {
                    view.showLoader()
                } else {
                    view.hideLoader()
                }
            }
        }
    }

    override fun createView(): MyQRCodeScreenView {
        return MyQRCodeScreenView(activity)
    }

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(false, context.getString(R.string.side_menu_my_qr_code))
        setupDrawer(DrawerItem.MY_QR)

        // A stored URL skips the form.
        sharedPreferences(context).getMyQRCodeUrl()?.let {
            if(it.isNotBlank()) {
                loadQrCode(it)
            }
        }

        view.createCodeView.generateQRCodeButton.setOnClickListener {
            getMyQRCode()
        }
        view.qrCodeView.changeQRCodeTextView.setOnClickListener {
            val context: Context = context
            val activity = context as? Activity
            if(activity == null || !activity.isFinishing) {
                AlertDialog.Builder(context).apply {
                    setCancelable(false)
                    setTitle(R.string.my_qr_code_alert_title)
                    setMessage(R.string.my_qr_code_alert_message)

                    setPositiveButton(R.string.my_qr_code_change) { _, _ ->
                        this.context.runOnUiThread {
                            view.createCodeView.birthdateEditText.setText("")
                            view.createCodeView.emailEditText.setText("")

                            view.qrCodeView.visibility = View.GONE
                            view.createCodeView.visibility = View.VISIBLE
                        }
                    }
                    setNegativeButton(R.string.cancel) { _, _ -> }
                    show()
                }
            }
        }
    }

    private fun getMyQRCode() {
        (context as? Activity)?.hideKeyboard()
        setLoading(true)

        // Stops an earlier attempt so that only the new request's callback updates the screen.
        this.request?.cancelRequest()

        val birthdateFormat = DecimalFormat("00")
        val year = view.createCodeView.calendar.get(Calendar.YEAR)
        val month = view.createCodeView.calendar.get(Calendar.MONTH)
        val day = view.createCodeView.calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH counts from zero, so one is added. For 5 March 1990 the month is 2, which
        // gives "1990-03-05".
        val birthdate = "$year-${birthdateFormat.format(month + 1)}-${birthdateFormat.format(day)}"

        this.request = MyQRCodeRequest(
            RequestManager.getInstance(),
            view.createCodeView.emailEditText.text.toString(),
            birthdate
        )
        this.request?.callback = this
        this.request?.enqueue()
    }

    /**
     * Saves the URL before showing it, so the next visit opens straight to the code.
     */
    override fun onSuccess(qrCode: String) {
        setLoading(false)
        sharedPreferences(context).setMyQRCodeUrl(qrCode)

        loadQrCode(qrCode)
    }

    private fun loadQrCode(qrCode: String) {
        // Callbacks may arrive off the main thread, so view changes are moved onto it.
        context.runOnUiThread {
            view.createCodeView.visibility = View.GONE
            view.qrCodeView.loadImage(qrCode)
            view.qrCodeView.visibility = View.VISIBLE
        }
    }

    override fun onFailure() {
        setLoading(false)

        val context: Context = context
        val activity = context as? Activity
        if(activity == null || !activity.isFinishing) {
            AlertDialog.Builder(context).apply {
                setCancelable(false)
                setTitle(R.string.my_qr_code_generate_error_title)
                setMessage(R.string.my_qr_code_generate_error_message)

                // Retry builds a fresh request from whatever the form holds at that moment.
                setPositiveButton(R.string.retry) { _, _ -> getMyQRCode() }
                setNegativeButton(R.string.cancel) { _, _ -> }
                show()
            }
        }
    }
}
