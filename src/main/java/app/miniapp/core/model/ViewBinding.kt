package app.miniapp.core.model

import android.app.Activity
import android.view.View

/**
 * Looks the view up on first use, after setContentView.
 */
fun <V : View> Activity.bindView(id: Int): Lazy<V> = lazy { findViewById<V>(id)!! }

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
