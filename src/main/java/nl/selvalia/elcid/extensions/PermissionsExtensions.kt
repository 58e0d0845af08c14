/*
 * Wraps AndroidX runtime-permission checks and requests for contexts and activities. The
 * all-granted checks combine per-permission results, and canAskPermissionsAgain uses the rationale
 * flag to tell whether a new request can still reach the user.
 */
package nl.selvalia.elcid.extensions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

internal fun Context.isPermissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

internal fun Context.permissionsAllGranted(
    permissions: Array<String>
): Boolean {
    // An empty array yields true, since all holds vacuously.
    return permissions.all {
        isPermissionGranted(it)
    }
}

internal fun Activity.shouldShowPermissionRationaleCompat(permission: String): Boolean {
    return ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
}

internal fun Activity.requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, permissions, requestCode)
}

internal fun Activity.onRequestPermissionsResultAllGranted(
    askedPermissions: Array<String>,
    grantResults: IntArray
): Boolean {
    // The size check makes an empty grantResults, as delivered for an interrupted request, count
    // as not granted unless nothing was asked.
    return grantResults.size == askedPermissions.size
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}

/**
 * True only if each permission is granted or still shows a rationale; the rationale flag is false
 * before the first request and after a denial with don't ask again.
 */
internal fun Activity.canAskPermissionsAgain(askedPermissions: Array<String>): Boolean {
    return askedPermissions.all {
        shouldShowPermissionRationaleCompat(it) || isPermissionGranted(it)
    }
}
