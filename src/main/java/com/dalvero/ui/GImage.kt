package com.dalvero.ui

/**
 * A platform image; AndroidGImage holds a Drawable.
 */
interface GImage
