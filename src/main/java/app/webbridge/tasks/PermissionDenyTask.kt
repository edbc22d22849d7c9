/*
 * Runnable that passes a deny request's id to the holder's permission events.
 */
package app.webbridge.tasks

class PermissionDenyTask(
    private val requestId: String,
    private val holder: PermissionEventsHolder

) : Runnable {
    override fun run() {
        holder.events.deny(requestId)
    }
}
