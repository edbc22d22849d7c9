package app.storage

import app.miniapp.model.MiniAppSettings

/**
 * The SDK's persistent data: the device GUID, each mini app's settings and its session token.
 */
interface AppStorage {
    fun getGuid(): String
    fun saveMiniAppSettings(appId: String, miniAppSettings: MiniAppSettings)
    fun getMiniAppSettings(appId: String): MiniAppSettings?
    fun getMiniAppSettingsSavedTime(appId: String): Long
    fun saveSelfToken(appId: String, token: String)
    fun getSelfToken(appId: String): String?
    fun removeSelfToken(appId: String)
}
