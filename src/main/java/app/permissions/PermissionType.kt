package app.permissions

import com.garmevia.garmevia.R

/**
 * The permissions a mini app can ask for; the page names them by ordinal.
 */
enum class PermissionType(val title: Int) {
    LOCATION(R.string.garmevia_permission_location_title)
}
