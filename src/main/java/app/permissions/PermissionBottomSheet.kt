package app.permissions

import android.app.Activity
import android.app.AlertDialog
import android.view.Gravity
import com.garmevia.garmevia.R

/**
 * Asks the user at the bottom of the screen whether the mini app may use a permission; Allow calls
 * onRetry, Cancel and going back call onCancel.
 */
class PermissionBottomSheet(
    private val activity: Activity,
    private val message: String,
    private val type: PermissionType
) {
    var onRetry: () -> Unit = {}
    var onCancel: () -> Unit = {}

    fun show() {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(type.title)
            .setMessage(message)
            .setPositiveButton(R.string.garmevia_allow_btn) { _, _ -> onRetry() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .create()
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }
}
