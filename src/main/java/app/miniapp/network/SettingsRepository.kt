package app.miniapp.network

import app.miniapp.model.MiniAppSettings
import app.miniapp.model.miniAppSettingsFromJson

/**
 * Turns the settings endpoint's response body into MiniAppSettings; a body that isn't settings
 * throws.
 */
class SettingsRepository {
    fun parse(body: String): MiniAppSettings = miniAppSettingsFromJson(body)
}
