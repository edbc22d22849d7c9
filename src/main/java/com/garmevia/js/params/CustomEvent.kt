package com.garmevia.js.params

/**
 * An event exchanged between the host app and the mini app's page.
 */
class CustomEvent(
    val type: String,
    val payload: Map<String, Any?>,
    val requestId: String? = null,
    val errorType: String? = null
)
