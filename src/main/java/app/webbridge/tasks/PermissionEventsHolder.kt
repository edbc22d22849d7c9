/*
 * Pairs an activity with the permission events that permission tasks call.
 */
package app.webbridge.tasks

import android.app.Activity
import app.sdk.webbridge.events.PermissionEvents

class PermissionEventsHolder(val activity: Activity, val events: PermissionEvents)
