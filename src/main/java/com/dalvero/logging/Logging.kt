/*
 * Prints debug messages to standard output unless the shared, process-wide level is SILENT.
 */
package com.dalvero.logging

enum class LogLevel {
    SILENT,
    DEBUG,
}

private var logLevel = LogLevel.DEBUG

fun setLogLevel(level: LogLevel) {
    logLevel = level
}

fun logDebug(msg: String) {
    if (logLevel == LogLevel.DEBUG) println(msg)
}
