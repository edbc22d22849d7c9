/*
 * Persists device-wide and per-mini-app values in a private SharedPreferences file, with per-app
 * keys built as "<appId>_" plus a suffix. Settings are stored only as their raw JSON with a save
 * timestamp, and each read rebuilds them by parsing that JSON again. All writes go through one
 * editor created at construction, and each is committed synchronously before the method returns.
 */
package app.storage

import android.content.Context
import app.miniapp.model.MiniAppSettings
import app.miniapp.model.miniAppSettingsFromJson
import java.util.UUID

class SharedPrefsStorage(context: Context) : AppStorage {

    private val preferences = context.getSharedPreferences("GarmeviaSDK_Main", Context.MODE_PRIVATE)
    private val editor = preferences.edit()


    override fun getGuid(): String {
        var guid = preferences.getString("guid", null)

        // Creates and stores a new GUID when none is saved yet
        if (guid.isNullOrBlank()) {
            guid = UUID.randomUUID().toString()
            editor.putString("guid", guid).commit()
        }

        return guid
    }

    override fun saveMiniAppSettings(appId: String, miniAppSettings: MiniAppSettings) {
        // Only the json field is written, so the other fields survive only as far as
        // miniAppSettingsFromJson can rebuild them from it.
        editor
                .putString("${appId}_miniapp_settings", miniAppSettings.json)
                .putLong("${appId}_miniapp_settings_saved_time", System.currentTimeMillis())
                .commit()
    }

    override fun getMiniAppSettings(appId: String): MiniAppSettings? {
        return preferences.getString("${appId}_miniapp_settings", null)?.let {
            miniAppSettingsFromJson(it)
        }
    }

    /**
     * Returns 0 when the app's settings were never saved, which reads as the oldest possible save
     * time.
     */
    override fun getMiniAppSettingsSavedTime(appId: String): Long {
        return preferences.getLong("${appId}_miniapp_settings_saved_time", 0L)
    }

    override fun saveSelfToken(appId: String, token: String) {
        editor.putString("${appId}_self_token", token).commit()
    }

    override fun getSelfToken(appId: String): String? {
        return preferences.getString("${appId}_self_token", null)
    }

    override fun removeSelfToken(appId: String) {
        editor.remove("${appId}_self_token").commit()
    }
}
