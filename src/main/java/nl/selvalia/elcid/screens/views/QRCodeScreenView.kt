/*
 * Builds the QR scan screen: a black vertical layout with the default toolbar above a full-size
 * ZXingScannerView. The scanner is exposed as cameraView. This class only configures it, and never
 * starts or stops the camera.
 */
package nl.selvalia.elcid.screens.views

import android.content.Context
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import me.dm7.barcodescanner.zxing.ZXingScannerView
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.defaultToolbar
import nl.selvalia.elcid.extensions.lparamsMargin
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout

/**
 * View for QR code screen
 */
class QRCodeScreenView(context: Context) : BaseDrawerScreenView(context) {
    lateinit var cameraView: ZXingScannerView

    init {
        setupView(context.UI {
            verticalLayout {
                backgroundResource = R.color.black
                defaultToolbar()
                // A theme of 0 creates the scanner with the surrounding context unwrapped.
                cameraView = ankoView({ ZXingScannerView(it) }, theme = 0) {
                    // Only QR codes are decoded, so other barcode formats are ignored.
                    setFormats(listOf(BarcodeFormat.QR_CODE))
                    setFlash(false)
                    setAutoFocus(true)
                    // The laser line is off; a square finder with a white border marks the scan
                    // area.
                    setLaserEnabled(false)
                    setSquareViewFinder(true)
                    setBorderColor(Color.WHITE)
                }.lparams(matchParent, matchParent)
            }.lparamsMargin(matchParent, matchParent)
        }.view)
    }
}
