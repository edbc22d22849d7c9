package com.garmevia.sdk

import com.garmevia.data.models.Colors

/**
 * Host-side settings for one mini app; its colors override the ones from the backend.
 */
class MiniAppConfig(val colors: Colors?)
