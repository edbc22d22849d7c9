/*
 * Checks how MiniAppViewModel loads a mini app's settings from a MockWebServer. The settings are
 * fetched and saved, then reused from storage. They are fetched again when stale or when forced,
 * and each kind of failure maps to its own SettingsState.
 */
package app.miniapp.ui.main

import android.content.Context
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.awaitSettings
import testing.settingsJson
import testing.storeSettings

@RunWith(RobolectricTestRunner::class)
class MiniAppViewModelTest {
    @get:Rule
    val server = MockWebServer()
    private val application = RuntimeEnvironment.getApplication()

    /**
     * Points the SDK config at the mock server with client id 7, which shows up in the request's
     * query, then builds the view model and waits for its first load. trimEnd drops the server
     * URL's trailing slash.
     */
    private fun load(appId: String = "a1", host: String = server.url("/").toString().trimEnd('/')): MiniAppViewModel {
        Garmevia.init(application).setConfig(Config.Builder().host(host).clientId(7).build())
        return MiniAppViewModel(application, appId).also { awaitSettings(it) }
    }

    @Test
    fun fetchesAndSavesThenUsesTheCache() {
        server.enqueue(MockResponse().setBody(settingsJson()))
        assertEquals(SettingsState.SUCCESS, load().stateLiveData.value)
        assertEquals("/api/v1/miniapps/a1/settings/?client_id=7", server.takeRequest().path)
        // A second view model for the same id makes no request, and requestCount stays 1, so the
        // saved settings were used.
        assertEquals(SettingsState.SUCCESS, load().stateLiveData.value)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun staleOrForcedSettingsAreFetched() {
        // The saved time is moved back by 86 400 001 ms in the SDK preferences. The view model is
        // expected to treat that as stale and fetch again, and the not_verified status gives
        // NOT_AVAILABLE_ERROR.
        storeSettings("a1")
        application.getSharedPreferences("GarmeviaSDK_Main", Context.MODE_PRIVATE).edit()
            .putLong("a1_miniapp_settings_saved_time", System.currentTimeMillis() - 86_400_001L).commit()
        server.enqueue(MockResponse().setBody(settingsJson(status = "not_verified")))
        val viewModel = load()
        assertEquals(SettingsState.NOT_AVAILABLE_ERROR, viewModel.stateLiveData.value)

        server.enqueue(MockResponse().setBody(settingsJson()))
        // forceReload fetches even though settings were saved a moment ago, making a second
        // request.
        viewModel.loadSettings(forceReload = true)
        awaitSettings(viewModel)
        assertEquals(SettingsState.SUCCESS, viewModel.stateLiveData.value)
        assertEquals(2, server.requestCount)
    }

    @Test
    fun failuresEndInTheirErrorStates() {
        // Each case uses its own app id, so no settings saved by an earlier case are reused. A 404
        // and a body holding only a status both give DEFAULT_ERROR. A host under the reserved
        // .invalid domain never resolves and gives INTERNET_ERROR.
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals(SettingsState.DEFAULT_ERROR, load("x1").stateLiveData.value)
        server.enqueue(MockResponse().setBody("""{"status":"verified"}"""))
        assertEquals(SettingsState.DEFAULT_ERROR, load("x2").stateLiveData.value)
        assertEquals(SettingsState.INTERNET_ERROR, load("x3", "http://unknown-host.invalid").stateLiveData.value)
    }
}
