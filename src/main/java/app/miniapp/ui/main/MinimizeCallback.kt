/*
 * Click handler that ignores the clicked view and asks GarmeviaActivity to minimize this activity.
 */
package app.miniapp.ui.main

import android.view.View
import com.garmevia.ui.main.GarmeviaActivity

internal class MinimizeCallback(val activity: GarmeviaActivity) : ((View) -> Unit) {
    override fun invoke(v: View) {
        GarmeviaActivity.minimizeActivity(activity)
    }
}
