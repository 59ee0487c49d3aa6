/*
 * Listens to one sensor and turns readings that change quickly into shake callbacks. Both
 * constructors compute a threshold from a 0–100 sensitivity and register at once, so a caller must
 * call stop() to unregister. The callback fires on the third qualifying reading within a short
 * burst and is throttled to at most one per second.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dravelor.recorder.utils.prefs.Preferences;

public class ShakeDetector implements SensorEventListener {
    private Context context;
    /**
     * Time of the last processed sample; samples arriving within 100 ms of it are ignored
     * entirely.
     */
    private long lastUpdateTime;
    private long lastShakeTime;
    private OnShakeListener listener;
    private boolean running;
    private Sensor sensor;
    private SensorManager sensorManager;
    /**
     * The three -1 starting values make the first processed sample compare its axis sum against
     * -3.
     */
    private float lastX = -1.0f;
    private float lastY = -1.0f;
    private float lastZ = -1.0f;
    private int threshold;
    private int shakeCount = 0;
    /**
     * Time of the last above-threshold sample. A gap of more than 500 ms since it resets
     * shakeCount.
     */
    private long lastMotionTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        this.context = context;
        this.threshold = thresholdFor((float) Preferences.getShakeSensitivity());
        start();
    }

    public ShakeDetector(Context context, int sensitivity) {
        this.context = context;
        this.threshold = thresholdFor((float) sensitivity);
        start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        // The reset runs before counting, so a slow series of strong readings never reaches three.
        if (now - this.lastMotionTime > 500) {
            this.shakeCount = 0;
        }
        if (now - this.lastUpdateTime > 100) {
            long diffTime = now - this.lastUpdateTime;
            // Speed is the absolute change in the sum of the three axes, divided by elapsed ms and
            // scaled by 10000. At 120 ms and a threshold of 1700, the sum must move by more than
            // 1700 × 120 / 10000 = 20.4.
            if (Math.abs(event.values[0] + event.values[1] + event.values[2] - this.lastX - this.lastY - this.lastZ) / ((float) diffTime) * 10000.0f > ((float) this.threshold)) {
                int i = this.shakeCount + 1;
                this.shakeCount = i;
                // Within the one-second cooldown the count keeps growing, so the next qualifying
                // sample after the cooldown fires at once.
                if (i >= 3 && now - this.lastShakeTime > 1000) {
                    this.lastShakeTime = now;
                    this.shakeCount = 0;
                    if (this.listener != null) {
                        this.listener.onShake();
                    }
                }
                this.lastMotionTime = now;
            }
            // The baseline moves on every processed sample, so each reading is compared only with
            // the one before it.
            this.lastUpdateTime = now;
            this.lastX = event.values[0];
            this.lastY = event.values[1];
            this.lastZ = event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * When neither the service nor the sensor is available, nothing is registered, but running is
     * still set to true.
     */
    public void start() {
        this.running = true;
        this.sensorManager = (SensorManager) this.context.getSystemService("sensor");
        if (this.sensorManager != null) {
            this.sensor = this.sensorManager.getDefaultSensor(1);
        }
        if (this.sensor != null) {
            this.sensorManager.registerListener(this, this.sensor, 1);
        }
    }

    /**
     * Unregistering is skipped when start() found no sensor.
     */
    public void stop() {
        this.running = false;
        if (this.sensor != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        if (this.listener != null) {
            this.listener = null;
        }
    }

    public void setSensitivity(int sensitivity) {
        this.threshold = thresholdFor((float) sensitivity);
    }

    // Higher sensitivity gives a lower threshold, from 3000 down to 1700
    private int thresholdFor(float sensitivity) {
        // With sensitivity 50 the threshold is 3000 − 0.5 × 1300 = 2350. Values above 100 drop
        // below 1700, for example 150 gives 1050.
        float maxRange = 3000.0f;
        float minRange = 1700.0f;
        return (int) (maxRange - ((1.0f * sensitivity) / 100.0f) * (maxRange - minRange));
    }
}
