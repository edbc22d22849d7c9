package com.garmevia.ui.map

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import app.miniapp.core.model.bindView
import app.webbridge.model.LocationData
import com.garmevia.garmevia.R

/**
 * The map screen in its plainest form, as no map SDK runs here: started with a location extra it
 * shows that point and opens it in a maps app; started without one it returns the typed point.
 */
class GarmeviaMapActivity : Activity() {

    private val latitudeField: EditText by bindView(R.id.latitude)
    private val longitudeField: EditText by bindView(R.id.longitude)
    private val button: Button by bindView(R.id.map_btn)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity_map)

        @Suppress("DEPRECATION")
        val location = intent.getSerializableExtra("location") as LocationData?
        if (location == null) {
            button.setOnClickListener { choose() }
            return
        }
        latitudeField.setText(location.latitude.toString())
        longitudeField.setText(location.longitude.toString())
        button.setText(R.string.garmevia_open_location_btn)
        button.setOnClickListener {
            // RESULT_OK when an app took the geo: intent
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${location.latitude},${location.longitude}")))
                setResult(RESULT_OK)
            } catch (e: ActivityNotFoundException) {
                setResult(RESULT_CANCELED)
            }
            finish()
        }
    }

    // An empty or unreadable field is marked and nothing is returned.
    private fun choose() {
        val latitude = read(latitudeField)
        val longitude = read(longitudeField)
        if (latitude != null && longitude != null) {
            setResult(RESULT_OK, Intent().putExtra("latitude", latitude).putExtra("longitude", longitude))
            finish()
        }
    }

    private fun read(field: EditText): Double? {
        val value = field.text.toString().toDoubleOrNull()
        if (value == null) field.error = getString(R.string.garmevia_invalid_coordinate)
        return value
    }
}
