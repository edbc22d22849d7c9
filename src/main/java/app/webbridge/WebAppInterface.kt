/*
 * Receives every call the page makes through the JavaScript interface and turns each one into a
 * Runnable. That Runnable is either a task class built around one of the events holders, or an
 * inline lambda that calls the session bridge, the location actions or evaluateJavascript
 * directly. postEvent runs on the WebView's bridge thread, not the UI thread, so it only parses
 * the JSON and picks the work. The work itself is posted to the UI thread through the session
 * holder's activity. The request id read from the JSON travels into each task so the page can
 * match the reply to its request.
 */
package app.webbridge

import android.os.Build
import android.webkit.JavascriptInterface
import app.webbridge.model.LocationData
import app.webbridge.model.MiniAppEvent
import app.webbridge.tasks.MessageEventsHolder
import app.webbridge.tasks.MessageOpenTask
import app.webbridge.tasks.MessageSendTask
import app.webbridge.tasks.NavigationCloseTask
import app.webbridge.tasks.NavigationDataTask
import app.webbridge.tasks.NavigationEventsHolder
import app.webbridge.tasks.NavigationOpenTask
import app.webbridge.tasks.PermissionCancelTask
import app.webbridge.tasks.PermissionCheckTask
import app.webbridge.tasks.PermissionDenyTask
import app.webbridge.tasks.PermissionEventsHolder
import app.webbridge.tasks.PermissionGrantTask
import app.webbridge.tasks.PermissionRequestTask
import app.webbridge.tasks.PermissionResetTask
import app.webbridge.tasks.SessionCleanTask
import app.webbridge.tasks.SessionDeleteTask
import app.webbridge.tasks.SessionEventsHolder
import app.webbridge.tasks.SessionStartTask
import app.webbridge.tasks.SessionTokenTask
import app.webbridge.tasks.StorageClearTask
import app.webbridge.tasks.StorageEventsHolder
import app.webbridge.tasks.StorageGetTask
import app.webbridge.tasks.StorageRemoveTask
import app.webbridge.tasks.StorageSetTask
import app.webbridge.tasks.StorageSizeTask
import org.json.JSONObject

/**
 * The page's way in, added to the WebView as GarmeViaWebAppBridge: postEvent reads a request and
 * runs its task or call on the UI thread. Unknown types are ignored.
 */
class WebAppInterface(
    private val session: SessionEventsHolder,
    private val navigation: NavigationEventsHolder,
    private val storage: StorageEventsHolder,
    private val permission: PermissionEventsHolder,
    private val message: MessageEventsHolder,
    private val bridge: SessionEvents,
    private val location: LocationActions,
    private val evaluateJavascript: (String) -> Unit
) {

    /**
     * Only methods with this annotation can be called from the page.
     */
    @JavascriptInterface
    fun postEvent(type: String, json: String) {
        // A body that isn't a JSON object throws JSONException here, before any task is chosen,
        // and nothing is posted.
        val data = JSONObject(json)
        // The request id is read once and shared by every branch. optString lets requests without
        // an id still run.
        val requestId = data.optString("request_id")
        // The branches read required fields with get calls, so a request missing one throws while
        // its task is built, and nothing runs. Three of the four session tasks receive the raw
        // json and read it themselves, while ClearToken gets only the request id.
        val task = when (type) {
            "GarmeViaWebAppGetInitData" -> SessionStartTask(session, json)
            "GarmeViaWebAppSaveToken" -> SessionTokenTask(session, json)
            "GarmeViaWebAppClearToken" -> SessionCleanTask(session, requestId)
            "GarmeViaWebAppDeleteSession" -> SessionDeleteTask(session, json)
            "GarmeViaWebAppGetMiniappSettings" -> Runnable { bridge.sendAppInfo(requestId) }
            "GarmeViaWebAppOpenMiniapp" -> Runnable { bridge.openMiniApp(MiniAppEvent(data.getString("app_id"))) }
            "GarmeViaWebAppClose" -> NavigationCloseTask(requestId, navigation)
            "GarmeViaWebAppNavigationOpen" -> NavigationOpenTask(requestId, navigation)
            "GarmeViaWebAppNavigationData" -> NavigationDataTask(requestId, data.getString("data"), navigation)
            "GarmeViaWebAppGetSystemInfo" -> Runnable {
                // Three fields go back to the page: the constant android, the platform release
                // string and the device model.
                val systemInfo = mapOf("os" to "android", "os_version" to Build.VERSION.RELEASE, "model" to Build.MODEL)
                evaluateJavascript(WebAppResponseBuilder.buildSystemInfoResponse(requestId, systemInfo))
            }
            "GarmeViaWebAppGetGeodata" -> Runnable { location.requestLocation(requestId) }
            "GarmeViaWebAppChooseLocation" -> Runnable { location.chooseLocation(requestId) }
            "GarmeViaWebAppOpenLocation" -> Runnable {
                // Latitude and longitude are required numbers. The request id goes into
                // LocationData so the later reply can be matched.
                location.openLocation(LocationData(requestId, data.getDouble("latitude"), data.getDouble("longitude")))
            }
            "GarmeViaWebAppStorageSet" -> StorageSetTask(requestId, data.getString("key"), data.opt("value"), storage)
            "GarmeViaWebAppStorageGet" -> StorageGetTask(requestId, data.getString("key"), storage)
            "GarmeViaWebAppStorageRemove" -> {
                // The JSON array is copied into a String array of the same length for the storage
                // task.
                val keys = data.getJSONArray("keys")
                StorageRemoveTask(requestId, Array(keys.length()) { keys.getString(it) }, storage)
            }
            "GarmeViaWebAppStorageClear" -> StorageClearTask(requestId, storage)
            "GarmeViaWebAppStorageSize" -> StorageSizeTask(requestId, data.getInt("start"), data.getInt("end"), storage)
            "GarmeViaWebAppPermissionCheck" -> PermissionCheckTask(requestId, permission)
            "GarmeViaWebAppPermissionRequest" -> PermissionRequestTask(requestId, data.getInt("code"), permission)
            "GarmeViaWebAppPermissionGrant" -> PermissionGrantTask(requestId, data.getInt("code"), permission)
            "GarmeViaWebAppPermissionDeny" -> PermissionDenyTask(requestId, permission)
            "GarmeViaWebAppPermissionCancel" -> PermissionCancelTask(requestId, permission)
            "GarmeViaWebAppPermissionReset" -> PermissionResetTask(requestId, permission)
            "GarmeViaWebAppMessageOpen" -> MessageOpenTask(requestId, message)
            "GarmeViaWebAppMessageSend" -> MessageSendTask(requestId, data.getJSONObject("message").toString(), message)
            else -> return
        }
        // Unknown types have already returned through the else branch. Every known type runs here
        // on the UI thread, because its handler touches the WebView or shows dialogs.
        session.activity.runOnUiThread(task)
    }
}
