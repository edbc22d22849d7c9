/*
 * Passes each script it is invoked with to GarmeviaActivity.evaluateJavascript for the held
 * activity, serving wherever a (String) -> Unit is expected.
 */
package app.miniapp.ui.main

import com.garmevia.ui.main.GarmeviaActivity

internal class EvaluateJsCallback(private val activity: GarmeviaActivity) : ((String) -> Unit) {
    override fun invoke(script: String) {
        GarmeviaActivity.evaluateJavascript(activity, script)
    }
}
