package app.webbridge

import app.webbridge.model.MiniAppEvent

/**
 * The session and navigation calls that the page's requests end in.
 */
interface SessionEvents {
    fun sendAppInfo(requestId: String)
    fun sendInitData(requestId: String)
    fun clearToken(requestId: String)
    fun saveToken(token: String)
    fun closeActivity()
    fun openMiniApp(miniAppEvent: MiniAppEvent)
}
