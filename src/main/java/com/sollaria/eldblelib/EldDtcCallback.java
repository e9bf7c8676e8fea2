package com.sollaria.eldblelib;

/**
 * Class that defines the callback used to report detected diagnostic
 * trouble codes to the user.
 */
public abstract class EldDtcCallback {
    /**
     *
     * @param status     - result status of the request.
     * @param jsonString - DTC data as a JSON string.
     */
    public void onDtcDetected(String status, String jsonString) { }
}
