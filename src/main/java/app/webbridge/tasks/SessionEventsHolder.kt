/*
 * Pairs an activity with the session events that session tasks call.
 */
package app.webbridge.tasks

import android.app.Activity
import app.sdk.webbridge.events.SessionEvents

class SessionEventsHolder(val activity: Activity, val events: SessionEvents)
