/*
 * Three connection states: not connected, listening, or connected.
 */
package com.dalvero.map

enum class OpenStatus {
    NOT_CONNECTED,
    LISTENING,
    CONNECTED
}
