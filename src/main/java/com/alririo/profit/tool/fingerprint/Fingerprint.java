/*
 * Checks whether fingerprint unlock can be used and, when it can, starts listening for a finger.
 * checkSensorState tests in order for the hardware, a secured lock screen and enrolled fingers,
 * and returns the first test that fails. So NO_FINGERPRINTS is only reported on a device whose
 * lock screen is secured.
 */
package com.alririo.profit.tool.fingerprint;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Listens for a finger as soon as it is created, when the sensor is ready.
 */
public class Fingerprint {

    public Fingerprint(Activity activity, FingerprintManagerCompat.AuthenticationCallback callback) {
        if (checkSensorState(activity) == FingerprintSensorState.READY) {
            // Results go to the caller's callback. This uses no crypto object, flags or handler,
            // and the cancellation signal is not kept after this call.
            FingerprintManagerCompat.from(activity)
                    .authenticate(null, 0, new CancellationSignal(), callback, null);
        }
    }

    public static FingerprintSensorState checkSensorState(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        if (!fingerprintManager.isHardwareDetected()) {
            return FingerprintSensorState.NOT_SUPPORTED;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            return FingerprintSensorState.NOT_BLOCKED;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return FingerprintSensorState.NO_FINGERPRINTS;
        }
        return FingerprintSensorState.READY;
    }
}
