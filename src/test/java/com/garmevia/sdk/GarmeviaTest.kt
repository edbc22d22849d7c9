/*
 * Tests the Garmevia SDK object without any screen: init chained with the config and logger
 * setters, the registry of mini apps keyed by id, how sendEvent turns a CustomEvent into JSON for
 * the sendCustomEvent hook, and logout removing SDK data. The SDK's preferences are kept apart
 * from the host's own, which logout leaves untouched.
 */
package com.garmevia.sdk

import android.content.Context
import android.webkit.CookieManager
import app.storage.SharedPrefsStorage
import com.garmevia.js.params.CustomEvent
import com.garmevia.log.DefaultLogger
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GarmeviaTest {
    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun hostSetupChainsConfigAndLogger() {
        val config = Config.Builder().host("http://backend").clientId(3).build()
        val logger = DefaultLogger(true)
        assertSame(Garmevia, Garmevia.init(application).setConfig(config).setLogger(logger))
        assertSame(config, Garmevia.config)
        assertSame(logger, Garmevia.logger)
    }

    @Test
    fun registryCreatesOnceUpdatesInPlaceAndCloseDropsTheEntry() {
        // getMiniApp with payload and data creates the entry once. The deprecated createMiniApp
        // for the same id returns that same object, replaces the payload and sets data to an empty
        // string.
        val first = Garmevia.getMiniApp("r1", "p1", "d1")
        @Suppress("DEPRECATION")
        assertSame(first, Garmevia.createMiniApp("r1", "p2"))
        assertEquals("p2", first.payload)
        assertEquals("", first.data)
        assertSame(first, Garmevia.getMiniApp("r1"))

        // close() runs onDestroy, drops the listener and the send hook, and removes the id, so a
        // later getMiniApp builds a new object.
        var destroyed = false
        first.onDestroy = { destroyed = true }
        first.setCustomEventListener { _, _, _ -> }
        first.sendCustomEvent = {}
        first.close()
        assertTrue(destroyed)
        assertNull(first.customEventListener)
        assertNull(first.sendCustomEvent)
        assertNull(Garmevia.getMiniApp("r1"))
        assertNotSame(first, Garmevia.getMiniApp("r1", "p"))
    }

    @Test
    fun sendEventHandsTheJsonToTheHook() {
        val sent = mutableListOf<JSONObject>()
        // setCustomEventListener returns the mini app itself, so the call can be chained.
        val miniApp = Garmevia.getMiniApp("e1", "p").setCustomEventListener(null)
        miniApp.sendCustomEvent = { sent += it }
        miniApp.sendEvent(CustomEvent("ping", mapOf("n" to 1), requestId = "7", errorType = "bad"))
        miniApp.sendEvent(CustomEvent("pong", emptyMap()))
        // request_id and error_type appear only when they are set, ahead of type and payload;
        // without them the JSON holds just type and payload.
        assertEquals("""{"request_id":"7","error_type":"bad","type":"ping","payload":{"n":1}}""", sent[0].toString())
        assertEquals("""{"type":"pong","payload":{}}""", sent[1].toString())
    }

    @Test
    fun logoutEmptiesTheSdkPreferencesAndCookies() {
        // Writes a token, a GarmeviaSDK_Storage_ file, a host preferences file and a cookie. After
        // logout only the host's file keeps its value.
        Garmevia.init(application)
        SharedPrefsStorage(application).saveSelfToken("a", "token")
        application.getSharedPreferences("GarmeviaSDK_Storage_a", Context.MODE_PRIVATE).edit().putString("k", "v").commit()
        application.getSharedPreferences("host", Context.MODE_PRIVATE).edit().putString("k", "v").commit()
        CookieManager.getInstance().setCookie("http://example.test", "a=b")

        Garmevia.logout()
        assertNull(SharedPrefsStorage(application).getSelfToken("a"))
        assertTrue(application.getSharedPreferences("GarmeviaSDK_Storage_a", Context.MODE_PRIVATE).all.isEmpty())
        assertEquals("v", application.getSharedPreferences("host", Context.MODE_PRIVATE).getString("k", null))
        assertNull(CookieManager.getInstance().getCookie("http://example.test"))
    }
}
