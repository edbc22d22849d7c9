/*
 * Opens the mini app settings screen and hands it the view model's app id as the garmevia_app_id
 * extra, so it shows the same app.
 */
package app.miniapp.ui.main

import android.content.Intent
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.settings.MiniappSettingsActivity

internal class OpenSettingsAction(val activity: GarmeviaActivity) : (() -> Unit) {
    override fun invoke() {
        activity.startActivity(
            Intent(activity, MiniappSettingsActivity::class.java)
                .putExtra("garmevia_app_id", activity.viewModel.appId)
        )
    }
}
