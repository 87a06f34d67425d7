/*
 * Anything exposing a timestamp as a Long value.
 */
package com.dalvero.map

interface TimestampedData {
    val timestamp : Long
}
