/*
 * Holds a marker's anchor point as a pair of float coordinates.
 */
package com.dalvero.map

data class MarkerAnchor(val anchorX: Float, val anchorY: Float)
