/*
 * Carries one call's WS-Addressing settings; when Addressing is null the transports add nothing.
 */
package com.obrinia.exksoap2.ws_specifications.profile;

import com.obrinia.exksoap2.ws_specifications.addressing.WS_Addressing;

/**
 * The WS-* settings of one call; the Advanced transports apply them to the envelope.
 */
public class WS_Profile {

	public WS_Addressing Addressing;

	public WS_Profile() {
	}
}
