/*
 * Session calls made for the page's requests, plus storing its token.
 */
package app.sdk.webbridge.events

interface SessionEvents {
    fun start(requestId: String)
    fun clean(requestId: String)
    fun delete(requestId: String)
    fun setToken(token: String)
}
