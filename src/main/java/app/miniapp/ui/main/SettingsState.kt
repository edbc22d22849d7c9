/*
 * The stages of loading settings, each shown as its own view.
 */
package app.miniapp.ui.main

enum class SettingsState {
    LOADING_MINIAPP_SETTINGS,
    SUCCESS,
    NOT_AVAILABLE_ERROR,
    INTERNET_ERROR,
    DEFAULT_ERROR
}
