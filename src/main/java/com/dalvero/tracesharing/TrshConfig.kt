package com.dalvero.tracesharing

object TrshConfig {
    const val version = "A-2.1.6"

    const val devMode = false

    //the app is polling every this much period of time (millisecs)
    const val pollingInterval = 14000L

    /**
     * 600000 ms is 10 minutes.
     */
    const val centerMapOnForegroundTime = 600000L

    const val servletUrlPattern = "kmmtrshapp2"

    /**
     * All three timeouts are in milliseconds: connect 2 s, request 10 s, socket 20 s.
     */
    const val requestTimeoutMillis = 10000L
    const val socketTimeoutMillis = 20000L
    const val connectTimeoutMillis = 2000L
}
