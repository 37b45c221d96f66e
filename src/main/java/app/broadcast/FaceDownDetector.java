/*
 * Tracks whether the device is lying face down, using the default accelerometer. register must be
 * called with a Context before any readings arrive. After that, each sensor event rewrites the
 * shared static flag, which isDeviceFaceDown then reads.
 */
package app.broadcast;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.strings.StringDecoder;

public class FaceDownDetector {

    public static boolean deviceFaceDown = false;

    private static SensorManager sensorManager;
    private static Sensor accelerometer;
    private static SensorEventListener listener;

    public static void register(final Context context) {

        sensorManager = (SensorManager) context.getSystemService(StringDecoder.decodeStringSecure("30687"));

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Devices without an accelerometer get no listener, so the flag keeps its initial false.
        if (accelerometer != null) {

            listener = new SensorEventListener() {

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                // The flag is set when z is below -9.0, as when gravity points out of the screen's
                // back. For example, z = -9.8 gives true and z = -8.5 gives false; NaN also gives
                // true.
                @Override
                public void onSensorChanged(SensorEvent event) {

                    // get the z value
                    float z = event.values[2];

                    // is the device facing down?
                    deviceFaceDown = !(z >= -9.0f);
                }
            };

            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * This returns the last value from the sensor callback, or false if no event has arrived yet.
     */
    public static boolean isDeviceFaceDown() {
        return deviceFaceDown;
    }
}
