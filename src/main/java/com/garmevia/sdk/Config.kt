package com.garmevia.sdk

/**
 * SDK-wide settings: the backend host that settings are loaded from and the host app's client id.
 */
class Config private constructor(val host: String, val clientId: Int) {

    class Builder {
        private var host = ""
        private var clientId = 0

        fun host(host: String): Builder {
            this.host = host
            return this
        }

        fun clientId(clientId: Int): Builder {
            this.clientId = clientId
            return this
        }

        fun build(): Config = Config(host, clientId)
    }
}
