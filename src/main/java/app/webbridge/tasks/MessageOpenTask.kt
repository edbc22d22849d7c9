/*
 * Runnable that passes an open request's id to the holder's message events.
 */
package app.webbridge.tasks

class MessageOpenTask(
    private val requestId: String,
    private val holder: MessageEventsHolder
) : Runnable {
    override fun run() {
        holder.events.open(requestId)
    }
}
