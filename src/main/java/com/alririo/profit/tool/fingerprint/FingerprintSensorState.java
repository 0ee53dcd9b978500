/*
 * Enumerates four fingerprint sensor states, from not supported to ready.
 */
package com.alririo.profit.tool.fingerprint;

public enum FingerprintSensorState {
    NOT_SUPPORTED,
    NOT_BLOCKED,
    NO_FINGERPRINTS,
    READY
}
