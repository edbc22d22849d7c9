/*
 * Names the mini app that the page asks to open, by id.
 */
package app.webbridge.model

class MiniAppEvent(val appId: String)
