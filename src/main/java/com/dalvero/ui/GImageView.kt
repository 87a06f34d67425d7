/*
 * A view that shared code fills with a GImage; null is allowed.
 */
package com.dalvero.ui

interface GImageView {
    fun setImage(image: GImage?)
}
