/*
 * Runnable that passes a request id and an array of keys to storage events remove.
 */
package app.webbridge.tasks

class StorageRemoveTask(
    private val requestId: String,
    private val keys: Array<String>,
    private val holder: StorageEventsHolder
) : Runnable {
    override fun run() {
        holder.events.remove(requestId, keys)
    }
}
