package com.seldaro.core.constant

/** Server environment; every default URL points at this machine. */
enum class Environment(val defaultUrl: String) {
    DEVELOPMENT("http://localhost:8080"),
    PRODUCTION("http://localhost:8443"),
}
