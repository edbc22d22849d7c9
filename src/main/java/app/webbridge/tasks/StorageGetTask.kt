/*
 * Runnable that passes a request id and key to the storage events get.
 */
package app.webbridge.tasks

class StorageGetTask(
    private val requestId: String,
    private val key: String,
    private val holder: StorageEventsHolder
) : Runnable {
    override fun run() {
        holder.events.get(requestId, key)
    }
}
