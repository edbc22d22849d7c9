/*
 * Runnable that passes a reset request's id to the holder's permission events.
 */
package app.webbridge.tasks

class PermissionResetTask(
    private val requestId: String,
    private val holder: PermissionEventsHolder
) : Runnable {
    override fun run() {
        holder.events.reset(requestId)
    }
}
