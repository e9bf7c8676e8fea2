/*
 * Reports vehicle motion to the autolets that need it.
 */
package com.jalriren.controls.singleton.comp.autolet;

public interface AutoletHelper {
	public boolean isInMotion();
}
