/*
 * Pairs an activity with the storage events that storage tasks call.
 */
package app.webbridge.tasks

import android.app.Activity
import app.sdk.webbridge.events.StorageEvents

class StorageEventsHolder(val activity: Activity, val events: StorageEvents)
