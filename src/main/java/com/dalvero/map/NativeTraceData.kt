/*
 * Holds an untyped native polyline and its point markers, and EMPTY_DATA has neither.
 */
package com.dalvero.map

class NativeTraceData (
    val nativePolyline: Any?,
    val pointMarkers : List<Any>
){
    companion object {
        val EMPTY_DATA = NativeTraceData(null, emptyList())
    }
}
