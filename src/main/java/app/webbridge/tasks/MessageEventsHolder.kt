package app.webbridge.tasks

import android.app.Activity
import app.sdk.webbridge.events.MessageEvents

/**
 * Pairs the activity with the message events handler that the message tasks call.
 */
class MessageEventsHolder(val activity: Activity, val events: MessageEvents)
