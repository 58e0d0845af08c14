/*
 * Runs actions on Closeable streams so that IOExceptions are swallowed and the stream is closed
 * afterwards. It also encodes a file's bytes as Base64 text and empties folders.
 */
package nl.selvalia.elcid.extensions

import android.util.Base64
import android.util.Base64OutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Only IOException is caught. Other exceptions still propagate, but the finally block closes the
 * stream first.
 */
fun <T : Closeable> T.doSafe(action: (T) -> Unit) {
    try {
        action(this)
    } catch (exception: IOException) {

    } finally {
        closeQuietly()
    }
}

/**
 * Same as above, but the caller supplies the cleanup instead of close.
 */
fun <T : Closeable> T.doSafe(action: (T) -> Unit, closeAction: () -> Unit) {
    try {
        action(this)
    } catch (exception: IOException) {

    } finally {
        closeAction()
    }
}

/**
 * Does nothing for a null receiver, and ignores an IOException thrown by close.
 */
fun <T : Closeable> T?.closeQuietly() {
    if (this != null) {
        try {
            close()
        } catch (exception: IOException) {

        }
    }
}


fun File.base64(): String {
    val fis = FileInputStream(this)
    val output = ByteArrayOutputStream()
    // NO_WRAP keeps the encoded text on a single line.
    val output64 = Base64OutputStream(output, Base64.NO_WRAP)

    output64.doSafe {
        val buffer = ByteArray(1024 * 128)
        var c = 0
        while (c >= 0) {
            c = fis.read(buffer)
            output64.write(buffer, 0, c)
        }
        output64.flush()
    }

    // This read happens after doSafe has closed output64, because closing writes the last encoded
    // bytes and padding.
    val text = output.toByteArray().toString(Charsets.UTF_8)
    output.closeQuietly()
    fis.closeQuietly()

    return text
}

/**
 * Deletes only direct children. File.delete fails on non-empty subfolders, so those remain.
 */
fun File.removeFolderContents() {
    try {
        if (exists() && isDirectory) {
            listFiles()!!.forEach {
                it.delete()
            }
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}
