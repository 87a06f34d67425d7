/*
 * Pairs a native marker object with its label; EMPTY_DATA holds neither.
 */
package com.dalvero.map

class NativeData(val nativeMarker: Any?, val nativeLabel: Any?){
    companion object {
        val EMPTY_DATA = NativeData(null, null)
    }
}
