/*
 * Answers the page's permission requests from a per-app flag in PermissionStorage. request shows a
 * bottom sheet only when the flag is off. grant, deny and reset write the flag through store,
 * while check and cancel only read it or answer. Every path ends in answer, which evaluates a
 * result script carrying the event type, the request id and the granted flag.
 */
package app.webbridge

import app.miniapp.ui.main.MiniAppViewModel
import app.permissions.PermissionBottomSheet
import app.permissions.PermissionType
import app.sdk.webbridge.events.PermissionEvents
import app.storage.PermissionStorage
import com.garmevia.ui.main.GarmeviaActivity

/**
 * The page's permission requests over this mini app's stored access; each answers whether it is
 * granted.
 */
internal class PermissionController(
    private val activity: GarmeviaActivity,
    private val viewModel: MiniAppViewModel,
    private val permissionStorage: PermissionStorage,
    private val evaluateJavascript: (String) -> Unit
) : PermissionEvents {

    override fun request(requestId: String, code: Int) {
        if (permissionStorage.isGranted(viewModel.appId)) {
            answer("GarmeViaWebAppPermissionRequest", requestId, true)
            return
        }
        // code is used as an ordinal of PermissionType, and a value outside its range throws.
        val sheet = PermissionBottomSheet(activity, viewModel.settings.permissionMessage, PermissionType.values()[code])
        // Allow stores the grant and answers true. Cancel answers false without storing, so the
        // next request asks again.
        sheet.onRetry = { store("GarmeViaWebAppPermissionRequest", requestId, true) }
        sheet.onCancel = { answer("GarmeViaWebAppPermissionRequest", requestId, false) }
        sheet.show()
    }

    override fun check(requestId: String) =
        answer("GarmeViaWebAppPermissionCheck", requestId, permissionStorage.isGranted(viewModel.appId))

    override fun grant(requestId: String, code: Int) = store("GarmeViaWebAppPermissionGrant", requestId, true)

    override fun deny(requestId: String) = store("GarmeViaWebAppPermissionDeny", requestId, false)

    override fun cancel(requestId: String) = answer("GarmeViaWebAppPermissionCancel", requestId, false)

    override fun reset(requestId: String) = store("GarmeViaWebAppPermissionReset", requestId, false)

    /**
     * The flag is committed before the page is answered, so a check sent after the reply already
     * sees the new value.
     */
    private fun store(eventType: String, requestId: String, granted: Boolean) {
        permissionStorage.setGranted(viewModel.appId, granted)
        answer(eventType, requestId, granted)
    }

    private fun answer(eventType: String, requestId: String, granted: Boolean) {
        evaluateJavascript(WebAppResponseBuilder.buildResultResponse(eventType, requestId, granted))
    }
}
