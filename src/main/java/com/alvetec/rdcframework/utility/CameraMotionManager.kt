/*
 * Tracks the accelerometer to tell whether the device has stayed still, with gravity falling
 * mostly along its z-axis, for longer than a minimum time. startTrackingMotion registers this
 * object for sensor events, and each event either extends or resets a run of stable readings. The
 * count and time fields are changed and read under this object's lock, because sensor callbacks
 * and isDeviceStable can run on different threads.
 */
package com.alvetec.rdcframework.utility

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

internal class CameraMotionManager(context: Context) : SensorEventListener {
    private val gravityReading = FloatArray(3)
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val sensorAccelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private var elapsedTime: Long = 0
    private var stableStartTime: Long = 0
    private var stableCount: Int = 0

    private var trackingMotion: Boolean = false

    val isDeviceMotionAvailable: Boolean
        get() = sensorAccelerometer != null

    val isDeviceStable: Boolean
        get() = synchronized(this@CameraMotionManager) {
            // SensorEvent timestamps are in nanoseconds, so dividing by one million gives
            // milliseconds; for example, a run starting at 0 ns whose latest event is at 1.2e9 ns
            // gives 1200 ms, which is above 1000. The stableCount check is needed because
            // clearStableCount leaves elapsedTime unchanged.
            stableCount != 0 && elapsedTime / 1000000 > MIN_STABLE_TIME_MS
        }

    val isTrackingMotion: Boolean
        get() = trackingMotion

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            val alpha = 0.8f
            gravityReading[0] = alpha * gravityReading[0] + (1 - alpha) * event.values[0]
            gravityReading[1] = alpha * gravityReading[1] + (1 - alpha) * event.values[1]
            gravityReading[2] = alpha * gravityReading[2] + (1 - alpha) * event.values[2]

            // Uses the raw z reading rather than the filtered values; 8.83 m/s² is about 90% of
            // standard gravity (9.81).
            val isStable = event.values[2] > GRAVITY_THRESHOLD_Y_DOWN
            if (isStable) {
                incrementStableCount(event)
            } else {
                clearStableCount()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Do nothing
    }

    fun startTrackingMotion() {
        val sensor = sensorAccelerometer
        if (sensor != null) {
            // SENSOR_DELAY_UI sets the sampling rate, not the accuracy.
            val accuracy = SensorManager.SENSOR_DELAY_UI
            sensorManager.registerListener(this, sensor, accuracy)
            // The flag is set only when an accelerometer exists, so without one, isTrackingMotion
            // stays false.
            trackingMotion = true
        }
    }

    fun stopTrackingMotion() {
        trackingMotion = false
        sensorManager.unregisterListener(this)
    }

    private fun clearStableCount() {
        synchronized(this@CameraMotionManager) {
            stableCount = 0
        }
    }

    private fun incrementStableCount(event: SensorEvent) {
        synchronized(this@CameraMotionManager) {
            // The start time is captured only on the first stable event of a run, so elapsedTime
            // measures the whole run.
            if (stableCount == 0) {
                stableStartTime = event.timestamp
            }
            elapsedTime = event.timestamp - stableStartTime
            stableCount += 1
        }
    }

    companion object {
        private const val GRAVITY_THRESHOLD_Y_DOWN = 8.83f
        private const val MIN_STABLE_TIME_MS = 1000L
    }
}
