package com.garmevia.log

import android.util.Log

/**
 * Writes errors to logcat when enabled and drops them otherwise.
 */
class DefaultLogger(private val enabled: Boolean) : Logger {
    override fun error(throwable: Throwable) {
        if (enabled) Log.e("Garmevia", throwable.message, throwable)
    }
}
