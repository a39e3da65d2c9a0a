/*
 * Keeps the server URL on one private instance reached through shared() and the mode on the
 * companion. setMode changes only the mode and setup or setupFor change only the URL, so each must
 * be called on its own.
 */
package com.seldaro.core.constant

/** Server settings: the mode and the server URL the SDK talks to. */
class SeldaroConfig private constructor() {
    var serverUrl: String = Environment.DEVELOPMENT.defaultUrl
        private set

    fun setupFor(url: String) {
        serverUrl = url
    }

    fun setup(environment: Environment) {
        serverUrl = environment.defaultUrl
    }

    companion object {
        private val instance = SeldaroConfig()

        var mode: Environment = Environment.DEVELOPMENT
            private set

        fun shared(): SeldaroConfig = instance

        fun setMode(environment: Environment) {
            mode = environment
        }
    }
}
