/*
 * Navigation calls made for the page's navigation requests.
 */
package app.sdk.webbridge.events

interface NavigationEvents {
    fun open(requestId: String)
    fun close(requestId: String)
    fun data(requestId: String, data: String)
}
