/*
 * Runnable that passes a clear request's id to the holder's storage events.
 */
package app.webbridge.tasks

class StorageClearTask(
    private val requestId: String,
    private val holder: StorageEventsHolder
) : Runnable {
    override fun run() {
        holder.events.clear(requestId)
    }
}
