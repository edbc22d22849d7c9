/*
 * Tests GarmeviaActivity as a whole. It covers how MiniApp.open starts a task or reuses one, and
 * which of the page, progress and three error views shows for each settings outcome. It also
 * covers the retry buttons, closing and finishing, the menu entries and minimize. openScreen
 * builds the screen for an id. awaitSettings waits on its view model's settings load, and click
 * pairs each press with that wait so the assertions see the settled state.
 */
package com.garmevia.ui.main

import android.app.ActivityManager
import android.content.Intent
import android.view.View
import com.garmevia.garmevia.R
import com.garmevia.sdk.Config
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.about.MiniappAboutActivity
import com.garmevia.ui.settings.MiniappSettingsActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAppTask
import testing.awaitSettings
import testing.openScreen
import testing.settingsJson

@RunWith(RobolectricTestRunner::class)
class GarmeviaActivityTest {
    @get:Rule
    val server = MockWebServer()
    private val application = RuntimeEnvironment.getApplication()
    /**
     * The mock server URL without its trailing slash, used as the host in the SDK config.
     */
    private fun serverHost() = server.url("/").toString().trimEnd('/')

    // Which of the screen's views show, by id
    private fun GarmeviaActivity.shown() = listOf(R.id.web_view, R.id.progress, R.id.not_available_error, R.id.internet_error,
        R.id.default_error).filter { requireViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Retry and refresh start a new settings load, so the click waits for it before the caller
     * checks the views.
     */
    private fun GarmeviaActivity.click(button: Int) {
        requireViewById<View>(button).performClick()
        awaitSettings(viewModel)
    }

    @Test
    fun openStartsADocumentTaskOrMovesTheExistingOneToFront() {
        // The first open starts GarmeviaActivity for o1 with NEW_TASK, NEW_DOCUMENT and
        // MULTIPLE_TASK set. Only those three flags are compared, so other flags on the intent do
        // not matter.
        val miniApp = Garmevia.init(application).getMiniApp("o1", "p")
        miniApp.open(application)
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(GarmeviaActivity::class.java.name to "o1", intent.component!!.className to intent.getStringExtra("garmevia_app_id"))
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        assertEquals(flags, intent.flags and flags)

        // Once a recent task exists whose base intent is that same intent, a second open moves it
        // to the front and starts nothing new.
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { baseIntent = intent })
        shadowOf(application.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        miniApp.open(application)
        assertTrue(shadowOf(task).hasMovedToFront())
        assertNull(shadowOf(application).nextStartedActivity)
    }

    @Test
    fun successShowsThePage() {
        val activity = openScreen("s1").get()
        assertEquals(listOf(R.id.web_view), activity.shown())
        assertEquals("http://localhost/page", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun unverifiedOrUnavailableSettingsShowTheNotAvailableView() {
        // A not_verified status and a minVersion of 2 are each expected to show only the
        // not-available view.
        assertEquals(listOf(R.id.not_available_error), openScreen("n1", settingsJson(status = "not_verified")).get().shown())
        assertEquals(listOf(R.id.not_available_error), openScreen("n2", settingsJson(minVersion = 2)).get().shown())
    }

    @Test
    fun errorViewsRetryTheSettings() {
        // With no stored settings and a host that never resolves, the first load ends on the
        // internet error view. The config then points at the mock server, and each queued response
        // decides the next view: 500 gives the default error, not_verified the not-available view,
        // and a valid body the page.
        val activity = openScreen("e1", settings = null, host = "http://unknown-host.invalid").get()
        assertEquals(listOf(R.id.internet_error), activity.shown())

        Garmevia.setConfig(Config.Builder().host(serverHost()).build())
        server.enqueue(MockResponse().setResponseCode(500))
        activity.click(R.id.internet_retry_btn)
        assertEquals(listOf(R.id.default_error), activity.shown())
        server.enqueue(MockResponse().setBody(settingsJson(status = "not_verified")))
        activity.click(R.id.default_retry_btn)
        assertEquals(listOf(R.id.not_available_error), activity.shown())
        server.enqueue(MockResponse().setBody(settingsJson()))
        activity.click(R.id.not_available_retry_btn)
        assertEquals(listOf(R.id.web_view), activity.shown())
    }

    @Test
    fun hostClosingTheMiniAppFinishesTheScreen() {
        // Closing the mini app from the host's side finishes the screen that shows it.
        val activity = openScreen("c1").get()
        Garmevia.getMiniApp("c1")!!.close()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun viewModelOutlivesRecreateAndFinishingClosesTheMiniApp() {
        // recreate() keeps the same view model, whose miniApp is the registry entry. Only finish()
        // followed by destroy removes v1 from the registry, while recreation leaves it in place.
        val controller = openScreen("v1")
        val viewModel = controller.get().viewModel
        controller.recreate()
        assertSame(viewModel, controller.get().viewModel)
        assertSame(viewModel.miniApp, Garmevia.getMiniApp("v1"))
        controller.get().finish()
        controller.destroy()
        assertNull(Garmevia.getMiniApp("v1"))
    }

    @Test
    fun menuOpensAboutAndSettingsClearsTheCacheAndRefreshes() {
        val controller = openScreen("m1", host = serverHost())
        // Opens the menu dialog and picks an item by position. 0 starts about and 1 starts
        // settings, each for m1. 2 clears the web view's cache and history, and 3 reloads the
        // settings.
        fun choose(item: Int) = controller.get().also {
            it.requireViewById<View>(R.id.menu_btn).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        }
        for ((item, screen) in listOf(0 to MiniappAboutActivity::class.java, 1 to MiniappSettingsActivity::class.java)) {
            val started = shadowOf(choose(item)).nextStartedActivity
            assertEquals(screen.name to "m1", started.component!!.className to started.getStringExtra("garmevia_app_id"))
        }
        val cleared = shadowOf(choose(2).webView)
        assertTrue(cleared.wasClearCacheCalled() && cleared.wasClearHistoryCalled())

        server.enqueue(MockResponse().setBody(settingsJson()))
        // The count of 1 shows that the refresh made the only request and fetched fresh settings,
        // not the stored ones, before showing the page again.
        awaitSettings(choose(3).viewModel)
        assertEquals(1, server.requestCount)
        assertEquals(listOf(R.id.web_view), controller.get().shown())
    }

    @Test
    fun minimizeMarksTheMiniAppMinimized() {
        // Minimize sets isMinimized on the registry entry for z1.
        openScreen("z1").get().requireViewById<View>(R.id.minimize_btn).performClick()
        assertTrue(Garmevia.getMiniApp("z1")!!.isMinimized)
    }
}
