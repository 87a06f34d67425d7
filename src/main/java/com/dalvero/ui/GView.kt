/*
 * Marker interface for platform views; AndroidGView adds the Android View.
 */
package com.dalvero.ui

interface GView
