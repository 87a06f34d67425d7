/*
 * Wraps a Drawable so shared code can pass it around as a GImage.
 */
package com.dalvero.ui

import android.graphics.drawable.Drawable

class AndroidGImage(val drawable: Drawable) : GImage
