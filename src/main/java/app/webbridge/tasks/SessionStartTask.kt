/*
 * Runnable that reads request_id from a JSON string when run and passes it to session start.
 */
package app.webbridge.tasks

import org.json.JSONObject

class SessionStartTask(private val session: SessionEventsHolder, private val json: String) :
    Runnable {
    override fun run() {
        session.events.start(JSONObject(json).getString("request_id"))
    }
}
