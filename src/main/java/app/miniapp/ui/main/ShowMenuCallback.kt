/*
 * Click handler that ignores the clicked view and opens the activity's menu.
 */
package app.miniapp.ui.main

import android.view.View
import com.garmevia.ui.main.GarmeviaActivity

internal class ShowMenuCallback(val activity: GarmeviaActivity) : ((View) -> Unit) {
    override fun invoke(v: View) {
        GarmeviaActivity.showMenu(activity)
    }
}
