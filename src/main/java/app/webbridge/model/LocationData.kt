package app.webbridge.model

import java.io.Serializable

/**
 * A point the page asks to open; it travels to the map screen as an Intent extra.
 */
class LocationData(val requestId: String, val latitude: Double, val longitude: Double) : Serializable
