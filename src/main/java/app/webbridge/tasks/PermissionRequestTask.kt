/*
 * Runnable that passes a request id and integer code to the permission events request.
 */
package app.webbridge.tasks

class PermissionRequestTask(
    private val requestId: String,
    private val code: Int,
    private val holder: PermissionEventsHolder
) : Runnable {
    override fun run() {
        holder.events.request(requestId, code)
    }
}
