/*
 * Plain holders for the mini app's and host app's descriptive fields.
 */
package app.miniapp.model

class MiniAppInfo(val guid: String, val name: String, val description: String, val logoUrl: String, val url: String)

class HostAppInfo(val name: String, val logo: String)
