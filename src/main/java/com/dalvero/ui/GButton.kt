/*
 * Button contract that exposes its click handler as a reassignable lambda.
 */
package com.dalvero.ui

interface GButton {
    var onClick: () -> Unit
}
