/*
 * Runnable that passes a check request's id to the holder's permission events.
 */
package app.webbridge.tasks

class PermissionCheckTask(
    private val requestId: String,
    private val holder: PermissionEventsHolder

) : Runnable {
    override fun run() {
        holder.events.check(requestId)
    }
}
