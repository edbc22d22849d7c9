package app.miniapp.ui.main

import com.garmevia.ui.main.GarmeviaActivity

/**
 * Forces a settings reload, bypassing the one-day cache, for the handler's activity.
 */
internal class ReloadSettingsActionThree(val parent: GarmeviaActivity.ReloadHandler) : (() -> Unit) {
    override fun invoke() {
        GarmeviaActivity.getViewModelFrom(parent.activity).loadSettings(true)
    }
}
