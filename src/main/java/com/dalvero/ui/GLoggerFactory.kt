/*
 * A marker type for logger factories; it declares no members.
 */
package com.dalvero.ui

interface GLoggerFactory
