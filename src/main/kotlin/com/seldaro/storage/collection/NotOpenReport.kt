package com.seldaro.storage.collection

// Process-lifetime "already reported" latch: firstTime() is true only on its first call.
internal object NotOpenReport {
    private val lock = Any()
    private var reported = false
    /**
     * The lock makes concurrent first calls yield exactly one true.
     */
    fun firstTime(): Boolean = synchronized(lock) {
        if (reported) false else { reported = true; true }
    }
}
