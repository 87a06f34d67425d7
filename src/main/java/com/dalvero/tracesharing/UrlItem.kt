/*
 * Pairs a title with a URL; isPresent simply reports productionMode.
 */
package com.dalvero.tracesharing

internal class UrlItem(val title: String, val url: String, val productionMode: Boolean) {
    val isPresent: Boolean
        get() = productionMode
}
