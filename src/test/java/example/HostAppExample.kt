package example

import android.os.Looper
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.main.GarmeviaActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host app's part, with Robolectric as the Android host: set up the SDK, open a mini app, show
 * its screen and print what it loaded. Run with -Dgarmevia.host=... -Dminiapp.id=...
 */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {

    @Test
    fun openMiniApp() {
        val application = RuntimeEnvironment.getApplication()
        Garmevia.init(application).setConfig(Config.Builder().host(System.getProperty("garmevia.host")).clientId(1).build())
        Garmevia.getMiniApp(System.getProperty("miniapp.id", "demo"), "payload").open(application)

        val activity = Robolectric.buildActivity(GarmeviaActivity::class.java, shadowOf(application).nextStartedActivity).setup().get()
        val state = activity.viewModel.stateLiveData
        for (i in 1..100) {
            if (state.value.toString() != "LOADING_MINIAPP_SETTINGS") break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("state: ${state.value}")
        println("url: ${shadowOf(activity.webView).lastLoadedUrl}")
    }
}
