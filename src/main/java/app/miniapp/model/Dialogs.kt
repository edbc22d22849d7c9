package app.miniapp.model

import android.app.Activity
import android.app.AlertDialog

/**
 * Shows an alert with two buttons; a null negative text means the platform's Cancel.
 */
fun showDialog(
    activity: Activity,
    title: String?,
    message: String,
    negativeText: String?,
    positiveText: String,
    onNegative: () -> Unit,
    onPositive: () -> Unit
) {
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(negativeText ?: activity.getString(android.R.string.cancel)) { _, _ -> onNegative() }
        .setPositiveButton(positiveText) { _, _ -> onPositive() }
        .show()
}
