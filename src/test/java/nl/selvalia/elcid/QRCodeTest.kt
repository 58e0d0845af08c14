/*
 * Covers the personal QR code screen and the scanner. The personal-code tests fill in email and
 * birth date and ask for the code. They then follow the served answer to the code view, its image,
 * the stored code URL and the error dialog with its retry. The scanner tests feed results straight
 * to the scanner's private handler and check each dialog and what its buttons start. The
 * permission test answers the camera request by hand to walk the rationale, settings and cancel
 * paths.
 */
package nl.selvalia.elcid

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

import nl.selvalia.elcid.extensions.getMyQRCodeUrl
import nl.selvalia.elcid.extensions.sharedPreferences
import nl.selvalia.elcid.screens.views.MyQRCodeScreenView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class QRCodeTest : AppTest() {

    /**
     * The single visitor's email and birth date match what ask enters, and the stored QR URL must
     * end with its code.
     */
    private val visitor = """{"visitors": [{"email": "anna@example.com", "dob": "2006-03-14", "code": "ANNA-1"}]}"""

    private fun qrView(activity: Activity) = activity.window.decorView.all<MyQRCodeScreenView>().single()

    /** Fills in the form (the birth date through its picker) and asks for the code. */
    private fun ask(view: MyQRCodeScreenView) {
        view.createCodeView.emailEditText.setText("anna@example.com")
        view.createCodeView.birthdateEditText.performClick()
        (latestDialog() as DatePickerDialog).apply { updateDate(2006, 2, 14) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("14-03-2006", view.createCodeView.birthdateEditText.text.toString())
        view.createCodeView.generateQRCodeButton.performClick()
    }

    /**
     * Checks that the latest dialog is an AlertDialog that is showing with the title text. It then
     * presses the given button and settles so the button's work runs.
     */
    private fun answer(which: Int, title: String) = (latestDialog() as AlertDialog).run {
        assertTrue(isShowing && texts(window!!.decorView).contains(title))
        getButton(which).performClick()
        settle()
    }

    private fun scanner(activity: Activity): ZXingScannerView.ResultHandler {
        activity.menu("Scan QR code")
        settle()
        val camera = activity.window.decorView.all<ZXingScannerView>().single()
        // The scanner view keeps its result handler in a private field, so reflection reads it and
        // results can be passed in without a camera.
        return ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }.get(camera) as ZXingScannerView.ResultHandler
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun myQrCode() {
        serve(visitor)
        val activity = startMain().get()
        activity.menu("My QR code")
        val view = qrView(activity)
        ask(view)
        waitFor("the code") { view.qrCodeView.isShown }
        assertTrue(sharedPreferences(app).getMyQRCodeUrl()!!.endsWith("/qr/ANNA-1.png"))
        // The loaded code is recognised by its drawable's class, since the holder contains other
        // image views as well.
        waitFor("the image") { view.qrCodeView.all<ImageView>().any { it.drawable?.javaClass?.simpleName == "PicassoDrawable" } }
        // On a phone-sized screen the code has room inside its holder.
        settle()
        val code = view.qrCodeView.all<ImageView>().single { it.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        // The size is the failure message, so a side with no room shows as 0.
        assertTrue("${code.width} x ${code.height}", code.width > 0 && code.height > 0)

        // "Change" empties the form; the remembered code shows at the next open, without a request.
        view.qrCodeView.changeQRCodeTextView.performClick()
        answer(DialogInterface.BUTTON_POSITIVE, "Change QR code")
        assertTrue(view.createCodeView.isShown && !view.qrCodeView.isShown)
        assertEquals(listOf("", ""), listOf(view.createCodeView.emailEditText, view.createCodeView.birthdateEditText).map { it.text.toString() })
        // An empty body would give a request no visitor, so the code view showing here means the
        // stored code was used.
        serve("{}")
        val again = startMain().get()
        again.menu("My QR code")
        settle()
        assertTrue(qrView(again).qrCodeView.isShown && !qrView(again).createCodeView.isShown)
    }

    @Test
    fun myQrCodeFailureRetries() {
        // With no visitors in the answer, the request ends in the No QR code found dialog and the
        // form stays.
        serve("{}")
        val activity = startMain().get()
        activity.menu("My QR code")
        val view = qrView(activity)
        ask(view)
        waitFor("the error") { latestDialog()?.isShowing == true }
        assertTrue(view.createCodeView.isShown)
        serve(visitor)
        // The retry reads the visitor served just before the positive button is pressed.
        answer(DialogInterface.BUTTON_POSITIVE, "No QR code found")
        waitFor("the code") { view.qrCodeView.isShown }
    }

    @Test
    fun scanOpensLink() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = startMain().get()
        // A QR code result that holds a web link is not opened until the user confirms.
        scanner(activity).handleResult(Result("https://www.example.com/quiz", null, null, BarcodeFormat.QR_CODE))
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains("Do you want to open https://www.example.com/quiz?"))
        answer(DialogInterface.BUTTON_POSITIVE, "Open link")
        assertEquals("https://www.example.com/quiz", shadowOf(app).nextStartedActivity.dataString)
        // With the permission granted nothing was asked.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun scanResults() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = startMain().get()
        val handler = scanner(activity)
        // Other formats and text that is no URI cannot be opened; plain text can.
        for ((text, format, title) in listOf(
            Triple("https://www.example.com", BarcodeFormat.EAN_13, "Unknown QR code"),
            Triple("not a uri", BarcodeFormat.QR_CODE, "Unknown QR code"),
            Triple("hello", BarcodeFormat.QR_CODE, "Open link"))) {
            handler.handleResult(Result(text, null, null, format))
            // Unknown codes are dismissed with OK, and the Open link dialog with its negative
            // button, so nothing is started in the loop.
            answer(if (title == "Open link") DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE, title)
        }
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun cameraPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = startMain().get()
        scanner(activity)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Reports the same request as denied, as the system does after the user refuses.
        val refuse = { activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) }

        // While it may be asked again, OK asks again.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        refuse()
        answer(DialogInterface.BUTTON_POSITIVE, "Camera")
        // A new request object means the permission was asked again.
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)

        // Otherwise the button opens the app's settings; cancel leaves the scanner for the news.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        refuse()
        // Without a rationale the positive button is labelled Settings.
        assertEquals("Settings", (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).text)
        answer(DialogInterface.BUTTON_POSITIVE, "Camera")
        val settings = shadowOf(app).nextStartedActivity
        // The settings intent opens this app's details page through a package URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:${app.packageName}", settings.action to settings.dataString)
        refuse()
        answer(DialogInterface.BUTTON_NEGATIVE, "Camera")
        settle()
        // After the cancel, no scanner view is left in the window.
        assertTrue(activity.window.decorView.all<ZXingScannerView>().isEmpty())
    }
}
