/*
 * Permission calls made for the page's requests, each tied to a request id for its reply.
 */
package app.sdk.webbridge.events

interface PermissionEvents {
    fun request(requestId: String, code: Int)
    fun check(requestId: String)
    fun grant(requestId: String, code: Int)
    fun deny(requestId: String)
    fun cancel(requestId: String)
    fun reset(requestId: String)
}
