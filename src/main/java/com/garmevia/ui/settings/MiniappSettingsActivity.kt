/*
 * Shows one switch bound to the location access that PermissionStorage holds for the mini app
 * named by the garmevia_app_id extra, and each toggle writes the new value straight back.
 */
package com.garmevia.ui.settings

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.miniapp.core.model.bindView
import app.storage.PermissionStorage
import com.garmevia.garmevia.R

/**
 * The mini app's settings: whether it may use the device location.
 */
class MiniappSettingsActivity : Activity() {

    private val backButton: View by bindView(R.id.back_btn)
    private val locationSwitch: CompoundButton by bindView(R.id.location_switch)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity_settings)

        backButton.setOnClickListener {
            finish()
        }

        // Without the id extra, onCreate stops here: back still finishes the screen, but the
        // switch is neither read from storage nor given a listener.
        val miniAppId = intent.getStringExtra("garmevia_app_id") ?: return
        val permissionStorage = PermissionStorage(this)
        // The stored value is set before the listener is attached, so setting it is not written
        // back to storage.
        locationSwitch.isChecked = permissionStorage.isGranted(miniAppId)
        locationSwitch.setOnCheckedChangeListener { _, checked -> permissionStorage.setGranted(miniAppId, checked) }
    }
}
