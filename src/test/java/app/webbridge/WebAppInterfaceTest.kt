/*
 * Exercises the page requests that GarmeviaActivity answers for mini app w1: token and init data,
 * app info colors, opening another mini app and navigation, system info, key-value storage,
 * permissions, and custom events in both directions. setUp opens the screen and takes w1's
 * registered MiniApp, whose config, data and listener the tests set or read. Most checks go
 * through answers(), which posts one request and asserts the reply. Requests whose reply is not
 * checked are posted directly.
 */
package app.webbridge

import android.app.AlertDialog.BUTTON_NEGATIVE
import android.os.Build
import com.garmevia.data.models.Colors
import com.garmevia.js.params.CustomEvent
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import com.garmevia.sdk.MiniAppConfig
import com.garmevia.ui.main.GarmeviaActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.*

// The page's requests, posted as the page posts them, and the answers that the page gets back
@RunWith(RobolectricTestRunner::class)
class WebAppInterfaceTest {
    private lateinit var activity: GarmeviaActivity
    private lateinit var miniApp: MiniApp

    @Before
    fun setUp() {
        activity = openScreen("w1").get()
        miniApp = Garmevia.getMiniApp("w1")!!
    }

    // The default JSON carries request_id 5, which several expected strings depend on.
    private fun answers(expected: String, type: String, json: String = """{"request_id":5}""") {
        activity.post(type, json)
        activity.assertAnswer(expected)
    }

    @Test
    fun sessionTokenInitDataAndDelete() {
        // Init data returns the saved token together with the app id, client id 7 and the payload
        // "pay" and data "dat" that the test expects for w1.
        activity.post("GarmeViaWebAppSaveToken", """{"token":"tok"}""")
        answers("""app_id: "w1", token: "tok", client_id: 7, payload: "pay", data: "dat", request_id: "r1"""",
            "GarmeViaWebAppGetInitData", """{"request_id":"r1"}""")
        // A token holding a quote, a backslash and a newline must come back escaped inside the
        // reply's string.
        activity.post("GarmeViaWebAppSaveToken", """{"token":"t\"o\\k\n"}""")
        answers("""token: "t\"o\\k\n"""", "GarmeViaWebAppGetInitData")
        answers("type: 'GarmeViaWebAppClearToken', data: { request_id: 5 }", "GarmeViaWebAppClearToken")
        answers("token: \"\"", "GarmeViaWebAppGetInitData")

        activity.post("GarmeViaWebAppSaveToken", """{"token":"tok"}""")
        // After DeleteSession the token reads empty, the screen finishes and w1 is gone from the
        // registry.
        activity.post("GarmeViaWebAppDeleteSession")
        answers("token: \"\"", "GarmeViaWebAppGetInitData")
        assertTrue(activity.isFinishing)
        assertNull(Garmevia.getMiniApp("w1"))
    }

    @Test
    fun appInfoTakesTheHostColorsOverTheSettings() {
        // The host sets only the primary color, so the reply takes it from the host config and the
        // other two colors from the stored settings.
        miniApp.setConfig(MiniAppConfig(Colors("#abcdef", null, null)))
        answers("""primary_color: "#abcdef", secondary_color: "#222222", tertiary_color: "#333333" }, white_label: false,
            | hostapp: { name: "Host", logo: "host.png" }""".trimMargin().replace("\n", ""), "GarmeViaWebAppGetMiniappSettings")
    }

    @Test
    fun openingAnotherMiniAppHandsOnPayloadDataAndListener() {
        // Opening w2 hands on this app's payload and data and the very same listener object, and
        // starts a screen for w2.
        miniApp.setCustomEventListener { _, _, _ -> }
        activity.post("GarmeViaWebAppOpenMiniapp", """{"app_id":"w2"}""")
        val other = Garmevia.getMiniApp("w2")!!
        assertEquals("pay" to "dat", other.payload to other.data)
        assertSame(miniApp.customEventListener, other.customEventListener)
        assertEquals("w2", shadowOf(activity).nextStartedActivity.getStringExtra("garmevia_app_id"))
    }

    @Test
    fun navigationDataOpenAndClose() {
        // NavigationData replaces the mini app's data. NavigationOpen starts a screen for the same
        // id, w1, and Close finishes this one.
        answers("{request_id: 5, result: true}", "GarmeViaWebAppNavigationData", """{"request_id":5,"data":"next"}""")
        assertEquals("next", miniApp.data)
        activity.post("GarmeViaWebAppNavigationOpen")
        assertEquals("w1", shadowOf(activity).nextStartedActivity.getStringExtra("garmevia_app_id"))
        activity.post("GarmeViaWebAppClose")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun systemInfo() = answers(
        """{request_id: 5, "os":"android","os_version":"${Build.VERSION.RELEASE}","model":"${Build.MODEL}"}""",
        "GarmeViaWebAppGetSystemInfo"
    )

    @Test
    fun storageSetGetRemoveClearAndSize() {
        // Values of any JSON type are stored and read back as strings, so the number 2 reads as
        // "2". Size counts all 3 keys, and for start 1 and end 3 it lists b and c, which are the
        // second and third keys alphabetically. A removed key reads back as null.
        answers("{request_id: 1, result: true}", "GarmeViaWebAppStorageSet", """{"request_id":1,"key":"b","value":2}""")
        activity.post("GarmeViaWebAppStorageSet", """{"key":"a","value":"x"}""")
        activity.post("GarmeViaWebAppStorageSet", """{"key":"c","value":true}""")
        answers("key: \"b\", value: \"2\"", "GarmeViaWebAppStorageGet", """{"key":"b"}""")
        answers("size: 3, keys: [\"b\",\"c\"]", "GarmeViaWebAppStorageSize", """{"start":1,"end":3}""")
        answers("result: true", "GarmeViaWebAppStorageRemove", """{"keys":["a","b"]}""")
        answers("key: \"a\", value: null", "GarmeViaWebAppStorageGet", """{"key":"a"}""")
        answers("result: true", "GarmeViaWebAppStorageClear")
        answers("size: 0, keys: []", "GarmeViaWebAppStorageSize", """{"start":0,"end":9}""")
    }

    @Test
    fun permissionsOverTheStoredAccess() {
        // Without stored access, Check answers false. Request shows the consent dialog: declining
        // answers false and accepting answers true. Once access is stored, request 7 answers true
        // without a dialog.
        answers("result: false", "GarmeViaWebAppPermissionCheck")
        activity.post("GarmeViaWebAppPermissionRequest", """{"request_id":5,"code":0}""")
        clickDialog(BUTTON_NEGATIVE)
        activity.assertAnswer("type: 'GarmeViaWebAppPermissionRequest', data: {request_id: 5, result: false}")
        activity.post("GarmeViaWebAppPermissionRequest", """{"request_id":6,"code":0}""")
        clickDialog()
        activity.assertAnswer("{request_id: 6, result: true}")
        answers("{request_id: 7, result: true}", "GarmeViaWebAppPermissionRequest", """{"request_id":7,"code":0}""")

        // The pairs run in order, so each Check reads the state left by the steps before it.
        // Cancel answers false, yet the next Check still answers true, while Reset removes the
        // access.
        for ((type, granted) in listOf("Deny" to false, "Check" to false, "Grant" to true, "Cancel" to false,
                "Check" to true, "Reset" to false, "Check" to false)) {
            answers("result: $granted", "GarmeViaWebAppPermission$type", """{"request_id":5,"code":0}""")
        }
    }

    @Test
    fun messagesBetweenHostAndPage() {
        // sendEvent from the host reaches the page as a GarmeViaWebAppCustomEvent, with its type
        // and payload as JSON.
        answers("type: 'GarmeViaWebAppMessageOpen'", "GarmeViaWebAppMessageOpen")
        miniApp.sendEvent(CustomEvent("ping", mapOf("n" to 1)))
        activity.assertAnswer("type: 'GarmeViaWebAppCustomEvent', data: {\"type\":\"ping\",\"payload\":{\"n\":1}}")

        var received: CustomEvent? = null
        // The listener is told which mini app sent the event, and the identity check makes sure
        // the event is credited to w1. The string request_id "q" arrives as requestId.
        miniApp.setCustomEventListener { _, from, event -> if (from === miniApp) received = event }
        activity.post("GarmeViaWebAppMessageSend", """{"request_id":"q","message":{"type":"pong","payload":{"k":"v"}}}""")
        assertEquals(listOf("pong", mapOf("k" to "v"), "q"), received!!.run { listOf(type, payload, requestId) })
    }
}
