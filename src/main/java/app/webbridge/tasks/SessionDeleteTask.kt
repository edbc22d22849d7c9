/*
 * Runnable that reads request_id from a JSON string when run and passes it to session delete.
 */
package app.webbridge.tasks

import org.json.JSONObject

class SessionDeleteTask(private val session: SessionEventsHolder, private val json: String) :
    Runnable {
    override fun run() {
        // Parsing happens in run, so a missing request_id throws JSONException here and not when
        // the task is built.
        session.events.delete(JSONObject(json).getString("request_id"))
    }
}
