/*
 * Represents one mini app handle that opens or refocuses its screen as a separate recents task,
 * exchanges events and releases itself. Outgoing events go out as JSON through the sendCustomEvent
 * hook, and incoming ones reach customEventListener. close runs onDestroy, clears every hook and
 * drops the instance from the registry, so the next getMiniApp builds a fresh one.
 */
package com.garmevia.sdk

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.garmevia.garmevia.R
import com.garmevia.js.params.CustomEvent
import com.garmevia.ui.main.GarmeviaActivity
import org.json.JSONObject

@Suppress("UNUSED")
class MiniApp internal constructor(val appId: String, var payload: String, var data: String) {

    internal var isMinimized = false
    internal var customEventListener: CustomEventListener? = null
    internal var config: MiniAppConfig? = null
    /**
     * While this is null, sendEvent builds the JSON but sends nothing, and close always resets it
     * to null.
     */
    internal var sendCustomEvent: ((JSONObject) -> Unit)? = null;
    internal var onDestroy: (() -> Unit)? = null


    fun setConfig(config: MiniAppConfig): MiniApp {
        this.config = config
        return this
    }

    @Suppress("DEPRECATION")
    fun open(context: Context) {
        val activityManager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        // Finds an existing task by the app id extra on its base intent, the same extra that is
        // set when a new task is launched below.
        val existsRecentTask: ActivityManager.AppTask? = activityManager.appTasks.firstOrNull {
            val baseIntent = it.taskInfo.baseIntent
            baseIntent.getStringExtra("garmevia_app_id") == appId
        }

        if (existsRecentTask != null) {
            // Refocusing the existing task keeps one screen per mini app instead of starting a
            // duplicate.
            existsRecentTask.moveToFront()
            if (context is Activity) {
                context.overridePendingTransition(R.anim.garmevia_slide_up, R.anim.garmevia_no_animation)
            }
        } else {
            val intent = Intent(context, GarmeviaActivity::class.java)
            intent.putExtra("garmevia_app_id", appId)
            // Required when the context is not an Activity, such as an Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Each mini app is opened as its own document in the recents list
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            // Together with NEW_DOCUMENT, this forces a separate task for each launch, and the
            // lookup above prevents duplicates for the same id.
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            context.startActivity(intent)
            // The transition override is only possible with an Activity context.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.garmevia_slide_up, R.anim.garmevia_no_animation)
            }
        }

    }

    fun setCustomEventListener(listener: CustomEventListener?): MiniApp {
        customEventListener = listener
        return this;
    }

    /**
     * Wraps the lambda in a CustomEventListener, which replaces any previous listener.
     */
    fun setCustomEventListener(listener: ((Activity, MiniApp, CustomEvent) -> Unit)): MiniApp {
        customEventListener = object : CustomEventListener {
            override fun handle(miniAppActivity: Activity, miniApp: MiniApp, customEvent: CustomEvent) {
                listener(miniAppActivity, miniApp, customEvent)
            }
        }
        return this;
    }

    fun sendEvent(customEvent: CustomEvent) {
        val eventJson = JSONObject();
        // Optional fields are left out rather than written as null, so an event with only a type
        // and payload gives {"type":…,"payload":{…}}.
        customEvent.requestId?.let { eventJson.put("request_id", it) }
        customEvent.errorType?.let { eventJson.put("error_type", it) }
        eventJson.put("type", customEvent.type);
        eventJson.put("payload", JSONObject(customEvent.payload));
        sendCustomEvent?.invoke(eventJson)
    }

    fun close() {
        // onDestroy runs before the hooks are cleared. A second close finds it null, and the
        // registry removal then does nothing.
        onDestroy?.invoke()
        customEventListener = null
        sendCustomEvent = null
        onDestroy = null

        Garmevia.destroy(appId)

    }

    interface CustomEventListener {
        fun handle(miniAppActivity: Activity, miniApp: MiniApp, customEvent: CustomEvent)
    }
}
