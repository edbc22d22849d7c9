/*
 * Handles session and navigation events from a mini app page, turning each into a storage change,
 * a mini app action or a JavaScript event sent back through evaluateJavascript. The token for the
 * current app id lives in AppStorage: init data hands it to the page, setToken replaces it, and
 * clean and delete remove it. Page data set through data stays on the shared mini app object and
 * is passed on when openMiniApp opens another app. Several overrides are one-line forwards to the
 * named methods below, so each action is written once.
 */
package app.location

import com.garmevia.sdk.Garmevia
import com.garmevia.ui.main.GarmeviaActivity
import app.miniapp.ui.main.MiniAppViewModel
import app.storage.AppStorage
import app.webbridge.SessionEvents
import app.webbridge.WebAppResponseBuilder
import app.webbridge.model.MiniAppEvent
import app.sdk.webbridge.events.NavigationEvents
import org.json.JSONObject

internal class WebAppBridge(
    private val activity: GarmeviaActivity,
    private val viewModel: MiniAppViewModel,
    private val storage: AppStorage,
    private val evaluateJavascript: (String) -> Unit
) : SessionEvents, app.sdk.webbridge.events.SessionEvents, NavigationEvents {

    override fun start(requestId: String) = sendInitData(requestId)

    override fun clean(requestId: String) = clearToken(requestId)

    override fun delete(requestId: String) {
        // The token is removed and the page told before the mini app closes.
        clearToken(requestId)
        viewModel.miniApp.close()
    }

    override fun setToken(token: String) = saveToken(token)

    override fun open(requestId: String) = viewModel.miniApp.open(activity)

    override fun close(requestId: String) = closeActivity()

    // The data is what openMiniApp hands on to the next mini app.
    override fun data(requestId: String, data: String) {
        // Stored on the shared mini app object, then acknowledged to the page with a true result.
        viewModel.miniApp.data = data
        evaluateJavascript(WebAppResponseBuilder.buildResultResponse("GarmeViaWebAppNavigationData", requestId, true))
    }

    override fun sendAppInfo(requestId: String) {
        evaluateJavascript(
            WebAppResponseBuilder.buildMiniAppSettingsResponse(
                requestId,
                viewModel.settings,
                viewModel.miniApp.config
            )
        )
    }

    override fun sendInitData(requestId: String) {
        // A missing token is sent as an empty quoted string, so the field is always a JavaScript
        // string.
        val token = storage.getSelfToken(viewModel.appId).orEmpty()
        val miniApp = viewModel.miniApp
        // Same event shape as clearToken: a non-bubbling GarmeViaWebAppEvent whose detail holds
        // type and data.
        evaluateJavascript(
            """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppGetInitData',
                        data: {
                            app_id: "${miniApp.appId}",
                            token: ${JSONObject.quote(token)},
                            client_id: ${Garmevia.config.clientId},
                            payload: ${JSONObject.quote(miniApp.payload)},
                            data: ${JSONObject.quote(miniApp.data)},
                            request_id: ${WebAppResponseBuilder.requestIdLiteral(requestId)}
                        }
                    }
                }))
                """
        )
    }

    override fun clearToken(requestId: String) {
        // The token is removed from storage before the page is told.
        storage.removeSelfToken(viewModel.appId)
        evaluateJavascript(
            """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppClearToken',
                        data: {
                            request_id: ${WebAppResponseBuilder.requestIdLiteral(requestId)}
                        }
                    }
                }))
                """
        )
    }

    override fun saveToken(token: String) {
        storage.saveSelfToken(viewModel.appId, token)
    }

    override fun closeActivity() {
        activity.finish()
    }

    override fun openMiniApp(miniAppEvent: MiniAppEvent) {
        // The new app gets the current payload and data, so data set through data carries over.
        // The event supplies only the app id.
        val miniApp = Garmevia.getMiniApp(
            miniAppEvent.appId,
            viewModel.miniApp.payload,
            viewModel.miniApp.data,
        )
        // Copying the listener lets custom events from the opened app reach the same handler as
        // this one.
        miniApp.customEventListener = viewModel.miniApp.customEventListener
        miniApp.open(activity)
    }
}
