/*
 * Turns raw accelerometer readings into single shake callbacks for one registered listener. Each
 * reading is scaled to units of gravity and its magnitude compared with the threshold; jolts that
 * pass are reported only if enough time has gone by since the last report, measured on the boot
 * clock. Without a listener, readings are ignored and the debounce time is not advanced.
 */
package pl.oblevia.electricscreenfree.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and reports a shake: a jolt of more than SHAKE_THRESHOLD_GRAVITY
 * times gravity. Jolts within SHAKE_SLOP_MS of a reported shake count as the same shake.
 */
public class ShakeDetector implements SensorEventListener {
    public static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    public static final long SHAKE_SLOP_MS = 500;

    public interface ShakeListener {
        void onShake();
    }

    private ShakeListener listener;
    /**
     * Starting at minus the slop lets the first jolt count even just after boot: with now = 100
     * ms, 100 − (−500) = 600 ≥ 500.
     */
    private long lastShake = -SHAKE_SLOP_MS;

    public void setShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        // Dividing by standard gravity makes a device at rest read about 1 g, since gravity itself
        // is in the reading.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: a reading of (0, 0, 29.4) m/s² gives 3 g, above 2.5, so it is a candidate
        // shake.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = SystemClock.elapsedRealtime();
            // A jolt 300 ms after the last reported shake is dropped; one 500 ms or more after it
            // is reported and restarts the window.
            if (now - lastShake >= SHAKE_SLOP_MS) {
                lastShake = now;
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
