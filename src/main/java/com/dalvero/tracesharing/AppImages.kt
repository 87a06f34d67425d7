/*
 * Groups the four LED images: green, dark green, yellow and red.
 */
package com.dalvero.tracesharing

import com.dalvero.ui.GImage

class AppImages(
    val greenLed: GImage,
    val darkGreenLed: GImage,
    val yellowLed: GImage,
    val redLed: GImage,
)
