/*
 * Starts a forced settings fetch that skips the cache, then recreates the activity without waiting
 * for the fetch to finish.
 */
package app.miniapp.ui.main

import com.garmevia.ui.main.GarmeviaActivity

internal class RefreshAndRecreateAction(val activity: GarmeviaActivity) : (() -> Unit) {
    override fun invoke() {
        activity.viewModel.loadSettings(forceReload = true)
        activity.recreate()
    }
}
