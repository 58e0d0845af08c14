/*
 * Scans codes with the camera and offers to open a scanned QR text as a web address. Camera use
 * follows the screen lifecycle: onResume registers this screen as the result handler and starts
 * the camera when permission is granted, otherwise requests it, and onPause stops the camera.
 * handleResult accepts only non-empty QR results that parse as a URI and asks before opening them;
 * anything else shows an error dialog. Scanning continues after a result only when a dialog button
 * calls resumeCameraPreview, and fromPermissionResult keeps onResume from starting the camera a
 * second time after a permission answer.
 */
package nl.selvalia.elcid.screens

import android.Manifest
import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import java.net.URI
import java.net.URISyntaxException
import me.dm7.barcodescanner.zxing.ZXingScannerView
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.canAskPermissionsAgain
import nl.selvalia.elcid.extensions.onRequestPermissionsResultAllGranted
import nl.selvalia.elcid.extensions.permissionsAllGranted
import nl.selvalia.elcid.extensions.requestPermissionsCompat
import nl.selvalia.elcid.extensions.startSettings
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.screens.views.QRCodeScreenView

class QRCodeScreen : BaseDrawerScreen<QRCodeScreenView>(), ZXingScannerView.ResultHandler {
    override fun createView() = QRCodeScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        setupToolbar(false, R.string.side_menu_qr)
        setupDrawer(DrawerItem.QR_CODE)
    }

    /**
     * Set when a permission answer arrives; the next onResume skips its own camera start and
     * clears it.
     */
    private var fromPermissionResult = false

    /**
     * Tells this screen's permission answer apart from others, which are passed to the superclass.
     */
    private val PERMISSIONS_REQUEST_CODE = 7
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    override fun onResume() {
        super.onResume()

        // Registered on every resume, before the camera is started.
        view.cameraView.setResultHandler(this)
        // The permission result already started the camera or showed a dialog
        if (!fromPermissionResult) {
            startCameraIfPermission()
        }
        // Cleared on every resume, so only the one resume that follows a permission answer is
        // skipped.
        fromPermissionResult = false
    }

    override fun onPause() {
        super.onPause()

        // Releases the camera while the screen is hidden; onResume starts it again.
        view.cameraView.stopCamera()
    }

    /**
     * When not granted, asks for permission; the answer arrives in onRequestPermissionsResult with
     * PERMISSIONS_REQUEST_CODE.
     */
    private fun startCameraIfPermission() {
        if (context.permissionsAllGranted(cameraPermissions)) {
            view.cameraView.startCamera()
        } else {
            activity.requestPermissionsCompat(cameraPermissions, PERMISSIONS_REQUEST_CODE)
        }
    }

    private fun resumeCameraPreview() {
        view.cameraView.resumeCameraPreview(this)
    }

    /**
     * The only button resumes scanning.
     */
    private fun handleScanFailure() {
        val activity = context as? Activity
        if (activity == null || !activity.isFinishing) {
            AlertDialog.Builder(context).apply {
                setCancelable(false)
                setTitle(R.string.qr_code_error_title)
                setMessage(R.string.qr_code_error_message)
                setPositiveButton(R.string.ok) { _, _ ->
                    resumeCameraPreview()
                }
                show()
            }
        }
    }

    override fun handleResult(rawResult: Result) {
        // A barcode of another format, or a QR code with empty text, goes straight to
        // handleScanFailure.
        if (rawResult.barcodeFormat == BarcodeFormat.QR_CODE && !rawResult.text.isNullOrEmpty()) {
            try {
                // Text that is not a valid URI, such as "a b" with its space, throws
                // URISyntaxException and also leads to the failure dialog.
                val url = URI(rawResult.text)

                val activity = context as? Activity
                if (activity == null || !activity.isFinishing) {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(R.string.qr_code_alert_title)
                        setMessage(context.getString(R.string.qr_code_alert_message, url.toString()))
                        setPositiveButton(R.string.ok) { _, _ ->
                            this@QRCodeScreen.activity.startActivity(webIntent(url.toString()))
                        }
                        // Declining resumes scanning.
                        setNegativeButton(R.string.cancel) { _, _ ->
                            resumeCameraPreview()
                        }
                        show()
                    }
                }
            } catch (exception: URISyntaxException) {
                exception.printStackTrace()
                handleScanFailure()
            }
        } else {
            handleScanFailure()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Set before any dialog or camera start, since onResume runs after this answer and
            // would otherwise request or start again.
            fromPermissionResult = true

            if (!activity.onRequestPermissionsResultAllGranted(cameraPermissions, grantResults)) {
                val activity = context as? Activity
                if (activity == null || !activity.isFinishing) {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(R.string.camera_permission_title)
                        setMessage(R.string.camera_permission_message)
                        // While the system may still show the permission prompt, OK asks again;
                        // otherwise the button opens the settings screen, the only place left to
                        // grant it.
                        if (this@QRCodeScreen.activity.canAskPermissionsAgain(cameraPermissions)) {
                            setPositiveButton(R.string.ok) { _, _ ->
                                startCameraIfPermission()
                            }
                        } else {
                            setPositiveButton(R.string.permission_denied_settings) { _, _ ->
                                context.startSettings()
                            }
                        }
                        // Declining leaves the screen through handleBack.
                        setNegativeButton(R.string.cancel) { _, _ ->
                            handleBack()
                        }
                        show()
                    }
                }
            } else {
                // Permission is now granted, so this starts the camera.
                startCameraIfPermission()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
