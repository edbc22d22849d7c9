/*
 * Receives errors the SDK reports; DefaultLogger writes them to logcat.
 */
package com.garmevia.log

interface Logger {
    fun error(throwable: Throwable)
}
