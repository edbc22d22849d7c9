/*
 * Runnable that passes an open request's id to the holder's navigation events.
 */
package app.webbridge.tasks

class NavigationOpenTask(
    private val requestId: String,
    private val holder: NavigationEventsHolder
) : Runnable {
    override fun run() = holder.events.open(requestId)
}
