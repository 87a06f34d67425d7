/*
 * Holds untyped native marker and label objects, and EMPTY_DATA has both set to null.
 */
package com.dalvero.map

class NativeMarkerData(
    val nativeMarker: Any?,
    val nativeLabel : Any?
) {
    companion object {
        val EMPTY_DATA = NativeMarkerData(null, null)
    }
}
