/*
 * Builds MiniAppSettings from the settings JSON and adds a cast from LiveData to MutableLiveData.
 * The three section objects and most fields are read with get calls, which throw JSONException
 * when a key is missing or has the wrong type. Only permission_message and the three colors are
 * read with opt calls, so they may be absent. The unparsed json string is passed on as the last
 * constructor argument.
 */
package app.miniapp.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garmevia.data.models.Colors
import org.json.JSONObject

/**
 * Parses the backend's settings JSON; any status other than "verified" reads as NOT_VERIFIED.
 */
fun miniAppSettingsFromJson(json: String): MiniAppSettings {
    val root = JSONObject(json)
    val colors = root.getJSONObject("colors")
    val info = root.getJSONObject("miniapp_info")
    val host = root.getJSONObject("hostapp_info")
    // When the status is anything but the exact lowercase string verified, the result is
    // NOT_VERIFIED.
    return MiniAppSettings(
        if (root.getString("status") == "verified") MiniAppStatus.VERIFIED else MiniAppStatus.NOT_VERIFIED,
        root.getInt("min_version"),
        root.getInt("max_version"),
        root.getBoolean("white_label"),
        root.getString("status_bar_background"),
        root.optString("permission_message"),
        Colors(colors.optString("primary_color", null), colors.optString("secondary_color", null),
            colors.optString("tertiary_color", null)),
        MiniAppInfo(info.getString("guid"), info.getString("name"), info.getString("description"),
            info.getString("logo_url"), info.getString("url")),
        HostAppInfo(host.getString("name"), host.getString("logo")),
        json
    )
}

/**
 * This succeeds only when the object really is a MutableLiveData and throws ClassCastException
 * otherwise.
 */
fun <T> LiveData<T>.toMutable(): MutableLiveData<T> = this as MutableLiveData<T>
