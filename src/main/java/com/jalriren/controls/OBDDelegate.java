/*
 * Receives engine start and shutdown times from an OBD source.
 */
package com.jalriren.controls;

public interface OBDDelegate {
	void onEngineStart(long timestamp);
	void onEngineShutdown(long timestamp);
}
