/*
 * Location requests from the page: current position, picking a point, showing one.
 */
package app.webbridge

import app.webbridge.model.LocationData

interface LocationActions {
    fun requestLocation(requestId: String)
    fun chooseLocation(requestId: String)
    fun openLocation(location: LocationData)
}
