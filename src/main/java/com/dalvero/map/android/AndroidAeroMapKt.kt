/*
 * Converts an AeroLatLng into the Google Maps LatLng that the camera calls take.
 */
@file:JvmName("AndroidAeroMapKt")

package com.dalvero.map.android

import com.google.android.gms.maps.model.LatLng
import com.dalvero.map.AeroLatLng

fun AeroLatLng.latLng() = LatLng(this.latitude, this.longitude)
