/*
 * Runnable that passes a request id and data string to the navigation events.
 */
package app.webbridge.tasks

class NavigationDataTask(
    private val requestId: String,
    private val data: String,
    private val holder: NavigationEventsHolder
) : Runnable {
    override fun run() = holder.events.data(requestId, data)
}
