/*
 * Holds the fuel strings; isInvalid is true when all three are null.
 */
package com.dalvero.tracesharing

class FuelInfo(
    val r1: String?,
    val r2: String?,
    val total: String?,

    ) {
    val isInvalid: Boolean by lazy { r1 == null && r2 == null && total == null }

}
