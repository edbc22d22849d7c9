/*
 * Wipes the activity's web view history and cache, reloads it, then recreates the activity.
 */
package app.miniapp.ui.main

import com.garmevia.ui.main.GarmeviaActivity

internal class ClearWebCacheAction(val activity: GarmeviaActivity) : (() -> Unit) {
    override fun invoke() {
        activity.webView.clearHistory()
        activity.webView.clearCache(true)
        activity.webView.reload()
        activity.recreate()
    }
}
