/*
 * Runnable that passes a request id and message text to the holder's message events send.
 */
package app.webbridge.tasks

class MessageSendTask(
    private val requestId: String,
    private val message: String,
    private val holder: MessageEventsHolder
) : Runnable {
    override fun run() {
        holder.events.send(requestId, message)
    }
}
