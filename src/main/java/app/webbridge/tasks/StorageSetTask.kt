/*
 * Runnable that passes a request id, key and value, which may be null, to storage events set.
 */
package app.webbridge.tasks

class StorageSetTask(
    private val requestId: String,
    private val key: String,
    private val value: Any?,
    private val holder: StorageEventsHolder
) : Runnable {
    override fun run() {
        holder.events.set(requestId, key, value)
    }
}
