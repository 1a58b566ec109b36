/*
 * Exercises ShakeDetector without an activity, calling onSensorChanged with hand-built
 * accelerometer events and counting how often its listener fires. Each call to shakesFor makes a
 * fresh detector, so runs do not affect each other.
 */
package mobi.obvalia.android.brokenscreen;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    /**
     * Reset by shakesFor and raised by the listener lambda.
     */
    private int shakes;

    /**
     * Strong movements, the sum of the axes swinging between 22 and 0, at the given gaps in ms of
     * real time, which the detector reads.
     */
    private int shakesFor(long... gaps) throws InterruptedException {
        ShakeDetector detector = new ShakeDetector();
        detector.setListener(() -> shakes++);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shakes = 0;
        float x = 22;
        for (long gap : gaps) {
            Thread.sleep(gap);
            detector.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] { x, 0, 0 }).build());
            // x alternates 22, 0, 22, so each event swings the axis sum by 22.
            x = 22 - x;
        }
        return shakes;
    }

    @Test
    public void threeStrongMovementsCloseTogetherShakeAndAGapOf200MsDropsTheCount() throws Exception {
        assertEquals(1, shakesFor(0, 0, 0));
        // A 250 ms wait before the third event exceeds the 200 ms limit, so the count restarts and
        // no shake is reported.
        assertEquals(0, shakesFor(0, 0, 250));
    }
}
