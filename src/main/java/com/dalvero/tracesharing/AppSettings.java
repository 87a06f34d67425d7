/*
 * Mutable holder for the trace length setting, which stays zero until it is set.
 */
package com.dalvero.tracesharing;

public final class AppSettings {

	private int traceLength;

	public final int getTraceLength() {
		return traceLength;
	}

	public final void setTraceLength(int traceLength) {
		this.traceLength = traceLength;
	}


}
