/*
 * Starts the about screen for the current mini app, passing the view model's app id under the
 * garmevia_app_id extra.
 */
package app.miniapp.ui.main

import android.content.Intent
import com.garmevia.ui.about.MiniappAboutActivity
import com.garmevia.ui.main.GarmeviaActivity

internal class OpenAboutAction(val activity: GarmeviaActivity) : (() -> Unit) {
    override fun invoke() {
        activity.startActivity(
            Intent(activity, MiniappAboutActivity::class.java)
                .putExtra("garmevia_app_id", activity.viewModel.appId)
        )
    }
}
