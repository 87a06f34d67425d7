/*
 * A map item that holds an ordered list of trace points under one id.
 */
package com.dalvero.map

class AeroTrace (
    id : String,
    val points : List<AeroTracePoint>
) : AMapItem(id)
