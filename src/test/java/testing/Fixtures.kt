package testing

import android.app.AlertDialog
import app.miniapp.model.miniAppSettingsFromJson
import app.miniapp.ui.main.MiniAppViewModel
import app.miniapp.ui.main.SettingsState
import app.storage.SharedPrefsStorage
import app.webbridge.WebAppInterface
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.main.GarmeviaActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

fun settingsJson(status: String = "verified", minVersion: Int = 1, description: String = "About demo", logoUrl: String = "") =
    """{"status":"$status","min_version":$minVersion,"max_version":1,"white_label":false,"status_bar_background":"#ffffff",
    "permission_message":"May we?","colors":{"primary_color":"#111111","secondary_color":"#222222","tertiary_color":"#333333"},
    "miniapp_info":{"guid":"g1","name":"Demo","description":"$description","logo_url":"$logoUrl","url":"http://localhost/page"},
    "hostapp_info":{"name":"Host","logo":"host.png"}}"""

fun storeSettings(appId: String, json: String = settingsJson()) =
    SharedPrefsStorage(RuntimeEnvironment.getApplication()).saveMiniAppSettings(appId, miniAppSettingsFromJson(json))

// Runs the main looper with its clock advanced, so that delayed work (Picasso's batches) lands too.
fun idle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

// Waits, boundedly, for the settings request that runs on OkHttp's thread.
internal fun awaitSettings(viewModel: MiniAppViewModel) {
    for (i in 1..200) {
        if (viewModel.stateLiveData.value != SettingsState.LOADING_MINIAPP_SETTINGS) return
        Thread.sleep(20)
        idle()
    }
}

// The host's part: sets up the SDK (client id 7), opens the mini app and shows the screen it starts.
fun openScreen(appId: String, settings: String? = settingsJson(), host: String = "http://localhost:1"): ActivityController<GarmeviaActivity> {
    val application = RuntimeEnvironment.getApplication()
    Garmevia.init(application).setConfig(Config.Builder().host(host).clientId(7).build())
    settings?.let { storeSettings(appId, it) }
    Garmevia.getMiniApp(appId, "pay", "dat").open(application)
    val controller = Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(application).nextStartedActivity).setup()
    awaitSettings(controller.get().viewModel)
    return controller
}

// Posts a request as the page does.
fun GarmeviaActivity.post(type: String, json: String = """{"request_id":5}""") {
    (shadowOf(webView).getJavascriptInterface("GarmeViaWebAppBridge") as WebAppInterface).postEvent(type, json)
    idle()
}

// The page's last answer, its white space folded
fun GarmeviaActivity.answer(): String = shadowOf(webView).lastEvaluatedJavascript.orEmpty().replace(Regex("\\s+"), " ")

fun GarmeviaActivity.assertAnswer(expected: String) = assertTrue(answer(), answer().contains(expected))

fun clickDialog(button: Int = AlertDialog.BUTTON_POSITIVE) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
    idle()
}
