/*
 * Serves the page's storage requests from one SharedPreferences file per app id. Every change is
 * committed synchronously before the page is told it succeeded. Reads and key listings reply
 * through answer, which wraps their fields together with the request id into an event script.
 */
package app.webbridge

import android.content.Context
import app.sdk.webbridge.events.StorageEvents
import org.json.JSONArray
import org.json.JSONObject

/**
 * The page's key-value storage, one SharedPreferences file per mini app; values are kept as text.
 */
class StorageController(
    context: Context,
    appId: String,
    private val evaluateJavascript: (String) -> Unit
) : StorageEvents {
    private val preferences = context.getSharedPreferences("GarmeviaSDK_Storage_$appId", Context.MODE_PRIVATE)

    override fun set(requestId: String, key: String, value: Any?) {
        // The value is stored as its toString text, so a number 5 comes back as the string "5". A
        // null value makes putString remove the key.
        preferences.edit().putString(key, value?.toString()).commit()
        evaluateJavascript(WebAppResponseBuilder.buildStorageSetResponse(requestId))
    }

    override fun get(requestId: String, key: String) {
        // A missing key yields the bare literal null. A present key yields a quoted JSON string,
        // so key a holding hi replies key: "a", value: "hi".
        val value = preferences.getString(key, null)?.let { JSONObject.quote(it) }
        answer("GarmeViaWebAppStorageGet", requestId, "key: ${JSONObject.quote(key)}, value: $value")
    }

    override fun remove(requestId: String, keys: Array<String>) {
        val editor = preferences.edit()
        keys.forEach { editor.remove(it) }
        editor.commit()
        evaluateJavascript(WebAppResponseBuilder.buildResultResponse("GarmeViaWebAppStorageRemove", requestId, true))
    }

    override fun clear(requestId: String) {
        preferences.edit().clear().commit()
        evaluateJavascript(WebAppResponseBuilder.buildResultResponse("GarmeViaWebAppStorageClear", requestId, true))
    }

    // The keys in sorted order from start until end, and how many there are in all
    override fun size(requestId: String, start: Int, end: Int) {
        // Sorting keeps the pages stable between calls. With keys b, a and c, start 1 and end 3,
        // the page is [b, c] and size is 3. If start is not below end, the page is empty.
        val keys = preferences.all.keys.sorted()
        val page = keys.filterIndexed { index, _ -> index in start until end }
        answer("GarmeViaWebAppStorageSize", requestId, "size: ${keys.size}, keys: ${JSONArray(page)}")
    }

    /**
     * The fields are spliced into an object literal, which is why get and size quote their strings
     * beforehand.
     */
    private fun answer(eventType: String, requestId: String, fields: String) {
        evaluateJavascript(
            WebAppResponseBuilder.buildEventScript(
                eventType, "{request_id: ${WebAppResponseBuilder.requestIdLiteral(requestId)}, $fields}"
            )
        )
    }
}
