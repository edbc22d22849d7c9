/*
 * Whether the backend marked the mini app as verified.
 */
package app.miniapp.model

enum class MiniAppStatus { VERIFIED, NOT_VERIFIED }
