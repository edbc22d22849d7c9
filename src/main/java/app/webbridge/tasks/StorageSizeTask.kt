/*
 * Runnable that passes a request id and start and end values to storage events size, unchanged.
 */
package app.webbridge.tasks

class StorageSizeTask(
    private val requestId: String,
    private val start: Int,
    private val end: Int,
    private val holder: StorageEventsHolder
) : Runnable {
    override fun run() {
        holder.events.size(requestId, start, end)
    }
}
