/*
 * Runnable that passes a request id and integer code to the permission events grant.
 */
package app.webbridge.tasks

class PermissionGrantTask(
    private val requestId: String,
    private val code: Int,
    private val holder: PermissionEventsHolder
) : Runnable {
    override fun run() {
        holder.events.grant(requestId, code)
    }
}
