/*
 * Holds a static helper that builds a UUID from two zero longs.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

import java.util.UUID;

public class FKFHelper {
	/**
	 * The all-zero GUID, 00000000-0000-0000-0000-000000000000.
	 */
	public static UUID emptyGuid() {
		return new UUID(0, 0);
	}
}
