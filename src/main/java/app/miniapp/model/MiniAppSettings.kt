/*
 * Holds a mini app's parsed settings together with the raw JSON they came from, which storage
 * saves and parses again on load.
 */
package app.miniapp.model

import com.garmevia.data.models.Colors

class MiniAppSettings(
    val status: MiniAppStatus,
    val minVersion: Int,
    val maxVersion: Int,
    val whiteLabel: Boolean,
    val statusBarBackground: String,
    val permissionMessage: String,
    val colors: Colors,
    val miniAppInfo: MiniAppInfo,
    val hostAppInfo: HostAppInfo,
    // Settings JSON, persisted as-is by the storage
    val json: String
)
