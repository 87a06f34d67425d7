/*
 * Carries the user, hashed password, URL and vehicle alias for a report request.
 */
package com.dalvero.tracesharing

class ReportRequestData(
    val user: String,
    val md5Password: String,
    val url: String,
    val vehicleAlias: String,
) {

}
