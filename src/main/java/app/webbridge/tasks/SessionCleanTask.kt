/*
 * Runnable that passes a clean request's id to the holder's session events.
 */
package app.webbridge.tasks

class SessionCleanTask(
    private val holder: SessionEventsHolder,
    private val requestId: String
) : Runnable {
    override fun run() {
        holder.events.clean(requestId)
    }
}
