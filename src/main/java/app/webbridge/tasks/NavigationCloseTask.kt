/*
 * Runnable that passes a close request's id to the holder's navigation events.
 */
package app.webbridge.tasks

class NavigationCloseTask(
        private val requestId: String,
        private val holder: NavigationEventsHolder
) : Runnable {
    override fun run() {
        holder.events.close(requestId)
    }
}
