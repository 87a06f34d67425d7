/*
 * Two shapes a trace point can take: an arrow or a circle.
 */
package com.dalvero.map;

public enum AeroTracePointType {
	ARROW,
	CIRCLE
}
