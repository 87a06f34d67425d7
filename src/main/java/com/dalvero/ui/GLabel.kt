/*
 * Label contract whose text can be set as plain text or as HTML.
 */
package com.dalvero.ui

interface GLabel {
    var text: String
    var htmlText: String
}
