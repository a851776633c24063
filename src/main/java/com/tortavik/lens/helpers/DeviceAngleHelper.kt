package com.tortavik.lens.helpers

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.acos
import kotlin.math.sqrt

/**
 * Follows the device tilt with the accelerometer while a photo is taken. tiltAngle is the angle in
 * degrees between the screen and the horizontal: 0 lying flat face up (e.g. over a document on a
 * table), 90 upright, 180 face down. It stays 0 until a reading arrives, and on devices without
 * an accelerometer.
 */
class DeviceAngleHelper(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val accelerometer: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    @Volatile
    var tiltAngle: Float = 0f
        private set

    fun startListening() {
        accelerometer?.let {
            sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stopListening() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        val norm = sqrt(x * x + y * y + z * z)
        if (norm == 0f) return
        // The angle between gravity and the screen normal (z axis) is the tilt from lying flat.
        tiltAngle = Math.toDegrees(acos((z / norm).coerceIn(-1f, 1f).toDouble())).toFloat()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Accuracy changes do not affect the angle.
    }
}
