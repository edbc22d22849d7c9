package app.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Starts screens for a result on behalf of the activity and hands each result, which the activity
 * forwards here, to the callback of its request code.
 */
class ActivityResultHandler(val activity: Activity) {
    val chooseLocationCode = 1
    val openLocationCode = 2
    val settingsCode = 3
    private val permissionSettingsCode = 4

    var chooseLocationCallback: (Double, Double) -> Unit = { _, _ -> }
    var openLocationCallback: (Boolean) -> Unit = {}
    var settingsCallback: () -> Unit = {}
    private var permissionCallback: () -> Unit = {}

    /**
     * Opens this app's details in the system settings, where the user can grant a permission, and
     * runs block on return.
     */
    fun awaitPermissionResult(block: () -> Unit) {
        permissionCallback = block
        activity.startActivityForResult(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
            permissionSettingsCode
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            chooseLocationCode -> if (resultCode == Activity.RESULT_OK && data != null) {
                chooseLocationCallback(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0))
            }
            openLocationCode -> openLocationCallback(resultCode == Activity.RESULT_OK)
            settingsCode -> settingsCallback()
            permissionSettingsCode -> permissionCallback()
        }
    }
}
