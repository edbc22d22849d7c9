/*
 * Runnable that passes a cancel request's id to the holder's permission events.
 */
package app.webbridge.tasks

class PermissionCancelTask(
    private val requestId: String,
    private val holder: PermissionEventsHolder

) : Runnable {
    override fun run() {
        holder.events.cancel(requestId)
    }
}
