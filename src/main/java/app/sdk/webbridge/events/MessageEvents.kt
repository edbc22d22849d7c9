/*
 * Custom-event calls made for the page's message requests.
 */
package app.sdk.webbridge.events

interface MessageEvents {
    fun open(requestId: String)
    fun send(requestId: String, message: String)
}
