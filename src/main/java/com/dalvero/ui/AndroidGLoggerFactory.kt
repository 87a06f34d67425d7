/*
 * Android implementation of the GLoggerFactory marker interface, with no members.
 */
package com.dalvero.ui

class AndroidGLoggerFactory : GLoggerFactory
