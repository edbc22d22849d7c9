/*
 * Runnable that reads the token field from a JSON string when run and passes it to setToken.
 */
package app.webbridge.tasks

import org.json.JSONObject

class SessionTokenTask(
    private val holder: SessionEventsHolder,
    private val json: String
) : Runnable {
    override fun run() {
        holder.events.setToken(JSONObject(json).getString("token"))
    }
}
