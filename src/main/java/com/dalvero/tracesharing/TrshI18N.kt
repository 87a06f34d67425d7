/*
 * Bundles eighteen read-only strings, all supplied at construction, so shared code can show user
 * name checks, vehicle selection, connection states, login errors and info labels in whatever text
 * the platform passes in.
 */
package com.dalvero.tracesharing

class TrshI18N (
    val forbiddenCapitalsInUserName: String,
    val emptyUserName: String,
    val selectVehicle: String,
    val selectedVehicle: String,
    val unavailable: String,
    val suspended: String,
    val connected: String,
    val isListening: String,
    val unconnected: String,
    val networkUnreachable: String,
    val rootRejected: String,
    val userNa: String,
    val wrongPwd: String,
    val userBlocked: String,
    val unknownError: String,
    val versionInfo: String,
    val userInfo: String,
    val serverInfo: String,
)
