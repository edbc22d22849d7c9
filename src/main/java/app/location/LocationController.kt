/*
 * Answers a web page's location requests: the device's position after a consent sheet and a
 * runtime permission check, or a point picked on or shown by the map screen. Every answer goes
 * back as a JavaScript string passed to evaluateJavascript, and a null location in a geodata
 * response means refusal or no fix. requestLocation stores the request id in a field that later
 * callbacks read, so a new request before an earlier one finishes changes the id the earlier
 * answer carries. checkPermissionAndLocate tries the cached fix first and falls back to live
 * updates, which release removes when the screen goes away.
 */
package app.location

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.garmevia.garmevia.R
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.map.GarmeviaMapActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import app.activity.ActivityResultHandler
import app.miniapp.model.showDialog
import app.miniapp.ui.main.MiniAppViewModel
import app.permissions.PermissionBottomSheet
import app.permissions.PermissionRequester
import app.permissions.PermissionType
import app.storage.PermissionStorage
import app.webbridge.LocationActions
import app.webbridge.WebAppResponseBuilder
import app.webbridge.model.LocationData

internal class LocationController(
    private val activity: GarmeviaActivity,
    private val viewModel: MiniAppViewModel,
    private val permissionsStorage: PermissionStorage,
    private val permissions: PermissionRequester,
    private val forResult: ActivityResultHandler,
    private val evaluateJavascript: (String) -> Unit,
) : LocationActions {
    /**
     * Lazy, so the system service is looked up only when checkPermissionAndLocate first needs it.
     */
    private val locationManager: LocationManager by lazy { activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    private val fusedClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(activity)
    }
    /**
     * Empty until the first requestLocation. The permission, settings and update callbacks read
     * this field rather than a captured copy, so they answer with whatever id is current when they
     * fire.
     */
    private var requestId: String = ""
    // Update callbacks still waiting for a first fix, removed when the screen goes.
    private val pendingUpdates = mutableListOf<LocationCallback>()

    override fun requestLocation(requestId: String) {
        this.requestId = requestId
        // A grant already stored for this app id skips the bottom sheet and goes straight to the
        // runtime check.
        if (permissionsStorage.isGranted(viewModel.appId))
            checkPermissionAndLocate()
        else {
            val dialog = PermissionBottomSheet(
                activity,
                viewModel.settings.permissionMessage,
                PermissionType.LOCATION
            )
            dialog.also {
                // Retry takes the same path as a stored grant, and checkPermissionAndLocate then
                // records the grant for later requests.
                it.onRetry = {
                    checkPermissionAndLocate()
                }
                // Cancel still answers with a null location so the page gets a reply to its
                // request.
                it.onCancel = {
                    evaluateJavascript(
                        WebAppResponseBuilder.buildGeodataResponse(
                            this.requestId,
                            null
                        )
                    )
                }
            }.show()
        }
    }

    override fun chooseLocation(requestId: String) {
        // The callback is stored on the shared handler, replacing any earlier one, and captures
        // this call's requestId, not the field.
        forResult.chooseLocationCallback = { latitude, longitude ->
            evaluateJavascript(
                WebAppResponseBuilder.buildEventScript(
                    "GarmeViaWebAppChooseLocation", "{" +
                            "request_id: ${WebAppResponseBuilder.requestIdLiteral(requestId)}, " +
                            "latitude: $latitude, " +
                            "longitude: $longitude}"
                )
            )
        }
        // The map screen is started with no extras here, unlike openLocation, which passes the
        // location to show.
        forResult.activity.startActivityForResult(
            Intent(forResult.activity, GarmeviaMapActivity::class.java)
            , forResult.chooseLocationCode
        )
    }

    override fun openLocation(location: LocationData) {
        // The result value is placed into the event object as it is, next to the id taken from the
        // LocationData.
        forResult.openLocationCallback = { result ->
            evaluateJavascript(
                WebAppResponseBuilder.buildEventScript(
                    "GarmeViaWebAppOpenLocation", "{" +
                            "request_id: ${WebAppResponseBuilder.requestIdLiteral(location.requestId)}, " +
                            "result: $result}"
                )
            )
        }
        // This putExtra overload needs LocationData to be Parcelable or Serializable.
        forResult.activity.startActivityForResult(
            Intent(forResult.activity, GarmeviaMapActivity::class.java)
                .putExtra("location", location)
            , forResult.openLocationCode
        )
    }

    fun checkPermissionAndLocate() {
        // Consent is stored before the runtime check, so later requests skip the sheet even if the
        // system permission is then refused.
        permissionsStorage.setGranted(viewModel.appId, true)
        // Three lambdas go to the requester: block checks GPS and locates, isNeverAskAgain answers
        // null, and onPermanentDenied offers the app settings.
        permissions.checkPermission(
            block = {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The last cached fix answers at once when it exists, so no live updates
                    // start.
                    fusedClient.lastLocation.addOnCompleteListener { task ->
                        if (task.result != null) {
                            evaluateJavascript(
                                WebAppResponseBuilder.buildGeodataResponse(
                                    this.requestId,
                                    task.result
                                )
                            )
                        } else {
                            // No cached location: request a fresh update and stop after the first result
                            val locationRequest = LocationRequest.create()
                                .setInterval(5000L)
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

                            // Updates every 5000 ms at high accuracy. The callback is kept in
                            // pendingUpdates so release can cancel it, and the null looper
                            // delivers results on the calling thread.
                            fusedClient.requestLocationUpdates(locationRequest,
                                object : LocationCallback() {
                                    override fun onLocationResult(locationResult: LocationResult) {
                                        // Only the newest fix in the batch is sent.
                                        val location: Location = locationResult.lastLocation
                                        evaluateJavascript(
                                            WebAppResponseBuilder.buildGeodataResponse(
                                                requestId,
                                                location
                                            )
                                        )
                                        // Stopping after the first result gives the page a single
                                        // answer. The callback stays in pendingUpdates, so release
                                        // removes it again.
                                        fusedClient.removeLocationUpdates(this)
                                    }
                                }.also { pendingUpdates += it }, null
                            )
                        }
                    }
                } else {
                    showDialog(activity,
                        null,
                        activity.getString(R.string.garmevia_system_location_disabled_text),
                        null,
                        activity.getString(R.string.garmevia_open_location_settings_btn),
                        {
                            // Dismissing the GPS dialog answers with a null location.
                            evaluateJavascript(
                                WebAppResponseBuilder.buildGeodataResponse(
                                    requestId,
                                    null
                                )
                            )
                        },
                        {
                            // Returning from system location settings reruns the whole check, so
                            // GPS still off brings this dialog back.
                            forResult.settingsCallback = {
                                checkPermissionAndLocate()
                            }
                            forResult.activity.startActivityForResult(
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                forResult.settingsCode
                            )
                        }
                    )
                }
            },
            isNeverAskAgain = {
                evaluateJavascript(
                    WebAppResponseBuilder.buildGeodataResponse(
                        requestId,
                        null
                    )
                )
            },
            onPermanentDenied = {
                showDialog(activity,
                    null,
                    activity.getString(R.string.garmevia_location_permission_denied_text),
                    null,
                    activity.getString(R.string.garmevia_open_settings_btn),
                    {
                        // Declining to open app settings answers with a null location.
                        evaluateJavascript(
                            WebAppResponseBuilder.buildGeodataResponse(
                                requestId,
                                null
                            )
                        )
                    },
                    {
                        // After the permission screen returns, the check runs again from the
                        // start.
                        forResult.awaitPermissionResult {
                            checkPermissionAndLocate()
                        }
                    }
                )
            }
        )
    }

    /**
     * Removes every callback registered so far. The list is never cleared, so each call repeats
     * all earlier removals.
     */
    fun release() = pendingUpdates.forEach { fusedClient.removeLocationUpdates(it) }
}
