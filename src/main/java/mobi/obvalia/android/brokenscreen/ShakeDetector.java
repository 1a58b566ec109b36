/*
 * Turns accelerometer readings into shake events. A reading counts when the sum of its three axes
 * differs by more than 10 from the last counted reading. Three counted readings, each less than
 * 200 ms after the one before, fire the listener and clear the state; a gap of 200 ms or more
 * clears the state instead. The listener must be set before the detector is registered.
 */
package mobi.obvalia.android.brokenscreen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        public void onShake();
    }

    private OnShakeListener listener;

    private long firstShakeTime = 0;
    private int shakeCount = 0;
    private long lastEventTime;
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;

    private void resetState() {
        firstShakeTime = 0;
        shakeCount = 0;
        lastEventTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float xAxis = event.values[0];
        float yAxis = event.values[1];
        float zAxis = event.values[2];

        // deltas
        float delta = Math.abs(xAxis + yAxis + zAxis - lastX - lastY - lastZ);

        // minimum delta diff to avoid picking up on micro-movements
        if (delta > 10) {
            long eventTime = System.currentTimeMillis();

            // set the initial time if its 0
            if (firstShakeTime == 0) {
                firstShakeTime = eventTime;
                lastEventTime = eventTime;
            }

            // check for another shake
            if (eventTime - lastEventTime < 200) {
                // last shake detected in allowed period
                lastEventTime = eventTime;

                shakeCount++;
                lastX = xAxis;
                lastY = yAxis;
                lastZ = zAxis;

                // min 3 shakes in allowed period
                if (shakeCount >= 3) {
                    // check shake period
                    if ((eventTime - firstShakeTime) < 400) {
                        // shake detected in allowed period
                        listener.onShake();
                        resetState();
                    }
                }
            } else {
                resetState();
            }
        }
    }
}
