/*
 * Builds the JavaScript snippets that answer web app requests, each dispatching one
 * 'GarmeViaWebAppEvent' custom event whose detail holds a type and a data payload. Payloads are
 * JavaScript object literals with unquoted keys, not strict JSON, and string values are escaped
 * with JSONObject.quote. Every builder runs the request id through requestIdLiteral and passes its
 * payload to buildEventScript.
 */
package app.webbridge

import android.location.Location
import app.miniapp.model.MiniAppSettings
import com.garmevia.sdk.MiniAppConfig
import org.json.JSONObject

object WebAppResponseBuilder {

    /**
     * Each color is taken from the config when it sets one and falls back to the stored settings
     * otherwise, so a config with only primaryColor still uses the stored secondary and tertiary
     * colors.
     */
    fun buildMiniAppSettingsResponse(
        requestId: String,
        settings: MiniAppSettings,
        config: MiniAppConfig?
    ): String {
        return buildEventScript(
            "GarmeViaWebAppGetMiniappSettings", """{
                        request_id: ${requestIdLiteral(requestId)},
                        miniapp_settings: {
                            colors: {
                                primary_color: ${JSONObject.quote(config?.colors?.primaryColor ?: settings.colors.primaryColor)},
                                secondary_color: ${JSONObject.quote(config?.colors?.secondaryColor ?: settings.colors.secondaryColor)},
                                tertiary_color: ${JSONObject.quote(config?.colors?.tertiaryColor ?: settings.colors.tertiaryColor)}
                            },
                            white_label: ${settings.whiteLabel},
                            hostapp: {
                                name: ${JSONObject.quote(settings.hostAppInfo.name)},
                                logo: ${JSONObject.quote(settings.hostAppInfo.logo)}
                            }
                        }
                    }""".trimIndent()
        )
    }

    fun buildGeodataResponse(
        requestId: String,
        location: Location?
    ): String {
        // Coordinates are sent as quoted strings, not numbers; a null location yields only
        // available: false with no lat or long.
        return buildEventScript(
            "GarmeViaWebAppGetGeodata",
            if (location != null) """{    
                    request_id: ${requestIdLiteral(requestId)},
                    available: true,
                    lat: "${location.latitude}",
                    long: "${location.longitude}"}""" else """{ request_id: ${requestIdLiteral(requestId)}, available: false}"""
        )
    }

    // {request_id, result}, for the requests that answer only a result
    fun buildResultResponse(eventType: String, requestId: String, result: Boolean): String {
        return buildEventScript(eventType, "{request_id: ${requestIdLiteral(requestId)}, result: $result}")
    }

    fun buildStorageSetResponse(
        requestId: String
    ): String {
        return buildEventScript(
            "GarmeViaWebAppStorageSet",
            "{request_id: ${requestIdLiteral(requestId)}, result: true}"
        )
    }

    fun buildSystemInfoResponse(requestId: String, systemInfo: Map<String, Any>): String {
        // Splices the map's JSON entries into the payload by removing the outer braces, so
        // {"os":"android"} with request id 7 becomes {request_id: 7, "os":"android"}; an empty map
        // leaves a trailing comma, which JavaScript object literals accept.
        return JSONObject(systemInfo).toString().run {
            buildEventScript(
                "GarmeViaWebAppGetSystemInfo",
                "{request_id: ${requestIdLiteral(requestId)}, ${removePrefix("{").removeSuffix("}")}}"
            )
        }
    }

    /**
     * Matches an optional minus sign, digits and an optional fraction, such as 42 or -3.5, but not
     * 1e5 or +4.
     */
    private val NUMERIC_REQUEST_ID = Regex("-?\\d+(\\.\\d+)?")

    /**
     * Ids that look numeric go out as bare number literals and all others as quoted strings, so
     * "42" becomes 42 while "abc" becomes "abc" in quotes.
     */
    internal fun requestIdLiteral(requestId: String): String {
        return if (NUMERIC_REQUEST_ID.matches(requestId)) requestId else JSONObject.quote(requestId)
    }

    // Script that delivers a response to the web app as a DOM custom event
    fun buildEventScript(eventType: String, data: String): String {
        return """ 
                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {
                    bubbles: false,
                    cancelable: false,
                    detail: {
                        type: '$eventType',
                        data: $data
                    }
                }))
                """.trimIndent()
    }
}
