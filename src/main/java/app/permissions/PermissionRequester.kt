package app.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

/**
 * Runs a block once the device location permission is granted, asking for it when it isn't; the
 * activity forwards its permission results here.
 */
class PermissionRequester(private val activity: Activity) {
    private var onResult: (Boolean) -> Unit = {}

    fun checkPermission(block: () -> Unit, isNeverAskAgain: () -> Unit, onPermanentDenied: () -> Unit) {
        if (activity.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            block()
            return
        }
        onResult = { granted ->
            when {
                granted -> block()
                !activity.shouldShowRequestPermissionRationale(PERMISSION) -> onPermanentDenied()
                else -> isNeverAskAgain()
            }
        }
        activity.requestPermissions(arrayOf(PERMISSION), 0)
    }

    fun onRequestPermissionsResult(grantResults: IntArray) {
        onResult(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
    }

    private companion object {
        const val PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION
    }
}
