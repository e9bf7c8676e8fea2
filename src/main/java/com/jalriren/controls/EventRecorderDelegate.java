/*
 * One callback: the recorder's owner turns source text into an encoded QR string.
 */
package com.jalriren.controls;

/**
 * What EventRecorder asks of its owner (the SingletonCoordinator).
 */
public interface EventRecorderDelegate {
    String encodeQR(String src);
}
