/*
 * Marker icon shapes, whose lowercased names end each icon name.
 */
package com.dalvero.map

enum class MarkerShape {
    BALLOON, ARROW
}
