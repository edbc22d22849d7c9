/*
 * Receives the result of a settings fetch, either parsed data or an error.
 */
package app.miniapp.network

interface SettingsCallback {
    fun onSuccess(data: Any?)
    fun onError(e: Exception)
}
