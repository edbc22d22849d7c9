package app.webbridge

import android.app.Activity
import app.sdk.webbridge.events.MessageEvents
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.MiniApp
import org.json.JSONObject

/**
 * Custom events between the host and the page: open lets the host's events reach the page, send
 * hands the page's event to the host's listener.
 */
class MessageController(
    private val activity: Activity,
    private val miniApp: MiniApp,
    private val evaluateJavascript: (String) -> Unit
) : MessageEvents {

    override fun open(requestId: String) {
        miniApp.sendCustomEvent = { event ->
            evaluateJavascript(WebAppResponseBuilder.buildEventScript("GarmeViaWebAppCustomEvent", event.toString()))
        }
        evaluateJavascript(WebAppResponseBuilder.buildResultResponse("GarmeViaWebAppMessageOpen", requestId, true))
    }

    // message is {type, payload}
    override fun send(requestId: String, message: String) {
        val json = JSONObject(message)
        val payload = json.optJSONObject("payload") ?: JSONObject()
        val event = CustomEvent(json.getString("type"), payload.keys().asSequence().associateWith { payload.get(it) }, requestId)
        miniApp.customEventListener?.handle(activity, miniApp, event)
    }
}
