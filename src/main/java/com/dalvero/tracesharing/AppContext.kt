/*
 * Bundles the menu, map, UI widgets, images, platform services and texts shared across the app.
 * The account dialog comes from a factory, and the current time comes from an injected clock.
 */
package com.dalvero.tracesharing

import com.dalvero.map.AeroMap
import com.dalvero.ui.GComboBox
import com.dalvero.ui.GSystem

class AppContext(
    val menu: AppMenu, val map: AeroMap,
    val createAccountDialog: () -> GAccountDialog,
    val dsdSelector: GComboBox,
    val bottomSheetControls: BottomSheetControls,
    val images: AppImages,
    val gsystem: GSystem,
    val i18n: TrshI18N,
    val currentTimeMillis: () -> Long
)
