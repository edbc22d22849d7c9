package app.location

import com.garmevia.sdk.Garmevia
import com.garmevia.ui.main.GarmeviaActivity
import app.miniapp.ui.main.MiniAppViewModel
import app.storage.AppStorage
import app.webbridge.SessionEvents
import app.webbridge.WebAppResponseBuilder
import app.webbridge.model.MiniAppEvent

class WebAppBridge(
    private val activity: GarmeviaActivity,
    private val viewModel: MiniAppViewModel,
    private val storage: AppStorage,
    private val evaluateJavascript: (String) -> Unit
) : SessionEvents {

    override fun sendAppInfo(requestId: String) {
        evaluateJavascript(
            WebAppResponseBuilder.instance.buildMiniAppSettingsResponse(
                requestId,
                viewModel.settings,
                viewModel.miniApp.config
            )
        )
    }

    override fun sendInitData(requestId: String) {
        var token = storage.get(viewModel.appId).orEmpty()
        val miniApp = viewModel.miniApp
        evaluateJavascript(
            """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppGetInitData',
                        data: {
                            app_id: "${miniApp.appId}",
                            token: "$token",
                            client_id: ${Garmevia.config.clientId},
                            payload: "${miniApp.payload}",
                            data: "${miniApp.data}",
                            request_id: $requestId
                        }
                    }
                }))
                """
        )
    }

    override fun clearToken(requestId: String) {
        storage.remove(viewModel.appId)
        evaluateJavascript(
            """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: 'GarmeViaWebAppClearToken',
                        data: {
                            request_id: $requestId
                        }
                    }
                }))
                """
        )
    }

    override fun saveToken(token: String) {
        storage.put(viewModel.appId, token)
    }

    override fun closeActivity() {
        activity.finish()
    }

    override fun openMiniApp(miniAppEvent: MiniAppEvent) {
        val miniApp = Garmevia.getMiniApp(
            miniAppEvent.appId,
            viewModel.miniApp.payload,
            viewModel.miniApp.data,
        )
        miniApp.customEventListener = viewModel.miniApp.customEventListener
        miniApp.open(activity)
    }
}
