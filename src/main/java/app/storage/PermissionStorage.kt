package app.storage

import android.content.Context

/**
 * Whether each mini app may use the device location, keyed by app id.
 */
class PermissionStorage(context: Context) {
    private val preferences = context.getSharedPreferences("GarmeviaSDK_Permissions", Context.MODE_PRIVATE)

    fun isGranted(appId: String): Boolean = preferences.getBoolean(appId, false)

    fun setGranted(appId: String, granted: Boolean) {
        preferences.edit().putBoolean(appId, granted).commit()
    }
}
