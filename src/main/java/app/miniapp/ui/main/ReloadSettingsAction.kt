/*
 * Makes the reload handler's activity fetch its settings again, bypassing the cache.
 */
package app.miniapp.ui.main

import com.garmevia.ui.main.GarmeviaActivity

internal class ReloadSettingsAction(val parent: GarmeviaActivity.ReloadHandler) : (() -> Unit) {
    override fun invoke() {
        parent.activity.viewModel.loadSettings(true)
    }
}
