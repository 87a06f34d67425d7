/*
 * Exposes the Android View that sits behind a GView.
 */
package com.dalvero.ui

import android.view.View

interface AndroidGView : GView {
    val view: View
}
