/*
 * Bundles the bottom sheet with the labels, image views and collapsible layouts inside it, so code
 * filling in the sheet gets every widget as one object; fuel and voltage each also have a
 * collapsible layout.
 */
package com.dalvero.tracesharing

import com.dalvero.ui.GBottomSheet
import com.dalvero.ui.GCollapsable
import com.dalvero.ui.GImageView
import com.dalvero.ui.GLabel

class BottomSheetControls(
    val bottomSheet: GBottomSheet,
    val aliasLabel: GLabel,
    val aquisitionTimeLabel: GLabel,
    val vehicleConnectedImageView: GImageView,
    val connectedLabel: GLabel,
    val providerLabel: GLabel,
    val providerConnectedImageView: GImageView,
    val locationLabel: GLabel,
    val countryLabel: GLabel,
    val speedLabel: GLabel,
    val mediumspeedLabel: GLabel,
    val fuelLabel: GLabel,
    val voltageLabel: GLabel,
    val voltageImageView: GImageView,
    val fuelLayout: GCollapsable,
    val voltageLayout: GCollapsable,
)
