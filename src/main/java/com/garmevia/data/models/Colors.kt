package com.garmevia.data.models

/**
 * Theme colors as "#rrggbb" strings; a null color falls back to the settings' one.
 */
class Colors(val primaryColor: String?, val secondaryColor: String?, val tertiaryColor: String?)
