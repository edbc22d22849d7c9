/*
 * Drives the page's location, choose-location and open-location requests through GarmeviaActivity
 * under Robolectric. The shadowed LocationManager, runtime permissions, dialogs and started
 * activities stand in for the device. Each test posts a request as the page would, answers
 * whatever the screen asks next, and asserts the reply sent back to the page. setUp opens mini app
 * l1 with GPS enabled, so a test that wants GPS off must turn it off itself. A request is expected
 * to succeed only after allow(), which sets the stored consent, the runtime permission and a last
 * known fix together.
 */
package app.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.provider.Settings
import android.view.View
import android.widget.EditText
import app.storage.PermissionStorage
import com.garmevia.garmevia.R
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.map.GarmeviaMapActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.*

@RunWith(RobolectricTestRunner::class)
class LocationControllerTest {
    private val application = RuntimeEnvironment.getApplication()
    private val locationManager = shadowOf(application.getSystemService(LocationManager::class.java))
    private lateinit var screen: ActivityController<GarmeviaActivity>
    private lateinit var activity: GarmeviaActivity

    @Before
    fun setUp() {
        screen = openScreen("l1")
        activity = screen.get()
        locationManager.setProviderEnabled(GPS_PROVIDER, true)
    }

    // Builds a GPS fix at the given latitude with a fixed longitude of 2.5, stamped with the
    // current time; the expected lat and long strings come from these values.
    private fun location(latitude: Double) = Location(GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = 2.5
        it.time = System.currentTimeMillis()
    }

    // Sets the three preconditions for a successful answer at once: the app's stored consent for
    // l1, the granted fine location permission and a last known fix at latitude 1.5.
    private fun allow(stored: Boolean = true) {
        PermissionStorage(activity).setGranted("l1", stored)
        shadowOf(application).grantPermissions(ACCESS_FINE_LOCATION)
        locationManager.setLastKnownLocation(GPS_PROVIDER, location(1.5))
    }

    // Hands the screen the system's reply to a permission request, with request code 0 and that
    // one permission.
    private fun answerPermission(result: Int) = activity.onRequestPermissionsResult(0, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(result))

    // Checks that the next activity started for a result has the given action, then returns
    // RESULT_OK with no data and runs idle() so the reply that follows can be asserted.
    private fun returnFrom(action: String) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        idle()
    }

    @Test
    fun grantedAccessAnswersTheLastKnownLocationOrElseTheFirstUpdate() {
        // Posted without a body, the request is expected to be answered with request_id 5, taken
        // straight from the last known fix.
        allow()
        activity.post("GarmeViaWebAppGetGeodata")
        activity.assertAnswer("""request_id: 5, available: true, lat: "1.5", long: "2.5"}""")

        // With no last known fix, request 6 has to wait: the latest answer is still request 5
        // until a fix is simulated. Once the fix arrives, no GPS request is left registered, so
        // the listener is removed after the first update.
        locationManager.setLastKnownLocation(GPS_PROVIDER, null)
        activity.post("GarmeViaWebAppGetGeodata", """{"request_id":6}""")
        activity.assertAnswer("request_id: 5")
        locationManager.simulateLocation(location(3.0))
        idle()
        activity.assertAnswer("request_id: 6, available: true, lat: \"3.0\"")
        assertTrue(locationManager.getLocationRequests(GPS_PROVIDER).isEmpty())
        // closed before a fix comes
        locationManager.setLastKnownLocation(GPS_PROVIDER, null)
        activity.post("GarmeViaWebAppGetGeodata", """{"request_id":7}""")
        // Destroying the screen while request 7 still waits must unregister its update listener as
        // well.
        screen.destroy()
        assertTrue(locationManager.getLocationRequests(GPS_PROVIDER).isEmpty())
    }

    @Test
    fun theSheetAsksFirstAndAllowGoesOnToThePermission() {
        // Without stored consent the request first shows a dialog; its negative button answers
        // available: false.
        activity.post("GarmeViaWebAppGetGeodata")
        clickDialog(BUTTON_NEGATIVE)
        activity.assertAnswer("{ request_id: 5, available: false}")

        activity.post("GarmeViaWebAppGetGeodata", """{"request_id":6}""")
        // clickDialog() without a button, as used here, takes the allow path: consent is stored
        // for l1 and ACCESS_FINE_LOCATION is requested.
        clickDialog()
        assertTrue(PermissionStorage(activity).isGranted("l1"))
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // allow() runs only after the request is asked, so the granted callback finds both the
        // permission and a fix in place.
        allow()
        answerPermission(PackageManager.PERMISSION_GRANTED)
        activity.assertAnswer("request_id: 6, available: true")
    }

    @Test
    fun deniedAndPermanentlyDeniedPermission() {
        // Consent is stored, so only the runtime permission is denied. With a rationale (request
        // 5) the denial is answered at once. Without one (request 6) a dialog follows, and its
        // negative button gives the answer.
        PermissionStorage(activity).setGranted("l1", true)
        for ((requestId, rationale) in listOf(5 to true, 6 to false)) {
            shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, rationale)
            activity.post("GarmeViaWebAppGetGeodata", """{"request_id":$requestId}""")
            answerPermission(PackageManager.PERMISSION_DENIED)
            if (!rationale) clickDialog(BUTTON_NEGATIVE)
            activity.assertAnswer("{ request_id: $requestId, available: false}")
        }
        // A third denial, still without a rationale, shows the dialog again. Its other button
        // opens the app details settings, and returning from there with access granted answers
        // request 7 with available: true.
        activity.post("GarmeViaWebAppGetGeodata", """{"request_id":7}""")
        answerPermission(PackageManager.PERMISSION_DENIED)
        clickDialog()
        allow()
        returnFrom(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        activity.assertAnswer("request_id: 7, available: true")
    }

    @Test
    fun gpsOffShowsTheDialogThatOpensTheLocationSettings() {
        allow()
        // Everything is allowed except GPS, so a dialog offers the location settings instead.
        // Declining answers false. Accepting opens ACTION_LOCATION_SOURCE_SETTINGS, and the answer
        // comes only after the return, once the provider is on again.
        locationManager.setProviderEnabled(GPS_PROVIDER, false)
        activity.post("GarmeViaWebAppGetGeodata")
        clickDialog(BUTTON_NEGATIVE)
        activity.assertAnswer("{ request_id: 5, available: false}")

        activity.post("GarmeViaWebAppGetGeodata", """{"request_id":6}""")
        clickDialog()
        locationManager.setProviderEnabled(GPS_PROVIDER, true)
        returnFrom(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.assertAnswer("request_id: 6, available: true")
    }

    // Takes the intent that the request started for a result and builds GarmeviaMapActivity from
    // that same intent, so the map screen sees the request's extras.
    private fun mapScreen(): Pair<Intent, GarmeviaMapActivity> {
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        return started to Robolectric.buildActivity(GarmeviaMapActivity::class.java, started).setup().get()
    }

    @Test
    fun chooseLocationAnswersThePointPickedOnTheMapScreen() {
        // The request id is a string here, and the reply keeps it quoted.
        activity.post("GarmeViaWebAppChooseLocation", """{"request_id":"c"}""")
        val (started, map) = mapScreen()
        val latitude = map.requireViewById<EditText>(R.id.latitude)
        map.requireViewById<EditText>(R.id.longitude).setText("2.5")
        // Longitude is filled but latitude is empty, so the click marks the latitude field and the
        // map screen stays open.
        map.requireViewById<View>(R.id.map_btn).performClick()
        assertNotNull(latitude.error)
        assertFalse(map.isFinishing)

        latitude.setText("1.25")
        map.requireViewById<View>(R.id.map_btn).performClick()
        // The map screen's result code and intent are fed back to the waiting screen, as the
        // system would on return.
        shadowOf(activity).receiveResult(started, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        activity.assertAnswer("{request_id: \"c\", latitude: 1.25, longitude: 2.5}")
    }

    @Test
    fun openLocationShowsThePointAndAnswersWhetherAMapsAppTookIt() {
        // Runs once with a maps app and once without. checkActivities(true) makes Robolectric
        // throw ActivityNotFoundException when nothing handles the geo: intent, so the second pass
        // sets RESULT_CANCELED and the reply is result: false.
        for (hasMapsApp in listOf(true, false)) {
            activity.post("GarmeViaWebAppOpenLocation", """{"request_id":5,"latitude":1.5,"longitude":2.5}""")
            val (started, map) = mapScreen()
            assertEquals("1.5", map.requireViewById<EditText>(R.id.latitude).text.toString())
            shadowOf(application).checkActivities(!hasMapsApp)
            map.requireViewById<View>(R.id.map_btn).performClick()
            if (hasMapsApp) assertEquals("geo:1.5,2.5", shadowOf(map).nextStartedActivity.data.toString())
            shadowOf(activity).receiveResult(started, shadowOf(map).resultCode, null)
            activity.assertAnswer("result: $hasMapsApp")
        }
    }
}
