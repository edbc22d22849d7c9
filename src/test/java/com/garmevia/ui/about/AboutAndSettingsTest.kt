/*
 * Runs MiniappAboutActivity and MiniappSettingsActivity directly, each started with only the
 * garmevia_app_id extra. It checks what they show from stored settings and PermissionStorage, and
 * that their back button finishes them even when the id is missing or unknown.
 */
package com.garmevia.ui.about

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import app.storage.PermissionStorage
import com.garmevia.garmevia.R
import com.garmevia.ui.settings.MiniappSettingsActivity
import com.squareup.picasso.PicassoProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.idle
import testing.settingsJson
import testing.storeSettings
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AboutAndSettingsTest {
    @get:Rule
    val server = MockWebServer()

    /**
     * A null appId puts an extra whose string value reads as null, the same as a missing id.
     */
    private fun <T : Activity> show(screen: Class<T>, appId: String?) =
        Robolectric.buildActivity(screen, Intent().putExtra("garmevia_app_id", appId)).setup().get()

    private fun Activity.backFinishes() {
        requireViewById<View>(R.id.back_btn).performClick()
        assertTrue(isFinishing)
    }

    @Test
    fun aboutShowsTheStoredLogoNameAndDescription() {
        // Picasso is set up through its content provider so the about screen can load images. The
        // server serves a real PNG from the stubs folder, and the stored settings point the logo
        // at it.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        server.enqueue(MockResponse().setBody(Buffer().write(File("stubs/settings-server/data/logo.png").readBytes())))
        storeSettings("a1", settingsJson(logoUrl = server.url("/logo.png").toString()))
        val activity = show(MiniappAboutActivity::class.java, "a1")
        val logo = activity.requireViewById<ImageView>(R.id.logo)
        // The logo loads off the main thread, so the test polls up to 100 times, 20 ms apart,
        // running idle() each time until a drawable is set.
        repeat(100) {
            if (logo.drawable == null) {
                Thread.sleep(20)
                idle()
            }
        }
        assertNotNull(logo.drawable)
        // The logo request must have reached the mock server, proving the image came from the
        // stored logo URL.
        assertEquals("/logo.png", server.takeRequest().path)
        assertEquals("Demo", activity.requireViewById<TextView>(R.id.miniapp_name_text).text)
        assertEquals("About demo", activity.requireViewById<TextView>(R.id.description_text).text)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.description).visibility)
    }

    @Test
    fun aboutHidesABlankDescriptionAndWithoutSettingsKeepsTheBackButton() {
        // A description of a single space counts as blank and hides the description section.
        storeSettings("a2", settingsJson(description = " "))
        assertEquals(View.GONE, show(MiniappAboutActivity::class.java, "a2").requireViewById<View>(R.id.description).visibility)
        show(MiniappAboutActivity::class.java, null).backFinishes()
        show(MiniappAboutActivity::class.java, "unknown").backFinishes()
    }

    @Test
    fun settingsSwitchShowsAndChangesTheLocationAccess() {
        // The switch starts checked from the stored grant. A click turns it off, and its listener
        // writes false to storage at once.
        val permissionStorage = PermissionStorage(RuntimeEnvironment.getApplication())
        permissionStorage.setGranted("s1", true)
        val activity = show(MiniappSettingsActivity::class.java, "s1")
        val switch = activity.requireViewById<CompoundButton>(R.id.location_switch)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(permissionStorage.isGranted("s1"))
        activity.backFinishes()
    }
}
