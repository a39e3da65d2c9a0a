/*
 * Writes one line per call as level initial, tag and message, sends WARN and ERROR to stderr and
 * the rest to stdout, and drops anything ranked below minLevel.
 */
package com.seldaro.core.log

/** Tagged console logger; lines below [minLevel] are dropped. */
object SeldaroLogger {
    enum class Level { DEBUG, INFO, WARN, ERROR }

    @Volatile
    var minLevel: Level = Level.INFO

    fun d(tag: String, message: String) = log(Level.DEBUG, tag, message, null)

    fun i(tag: String, message: String) = log(Level.INFO, tag, message, null)

    fun w(tag: String, message: String) = log(Level.WARN, tag, message, null)

    fun e(tag: String, message: String, throwable: Throwable? = null) = log(Level.ERROR, tag, message, throwable)

    private fun log(level: Level, tag: String, message: String, throwable: Throwable?) {
        // Enum declaration order sets the rank, so with minLevel INFO a d() call returns here.
        if (level < minLevel) return
        val line = "${level.name[0]}/$tag: $message" + (throwable?.let { " ($it)" } ?: "")
        if (level >= Level.WARN) System.err.println(line) else println(line)
    }
}
