/*
 * Pairs an activity with the navigation events that navigation tasks call.
 */
package app.webbridge.tasks

import android.app.Activity
import app.sdk.webbridge.events.NavigationEvents

class NavigationEventsHolder(val activity: Activity, val events: NavigationEvents)
