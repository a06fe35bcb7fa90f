package com.dorvitec.business.atc

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import com.dorvitec.business.wwkk
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Device signals for the anti-cheat upload: whether the device was moved since the last upload tick
 * (from the accelerometer), the network's proxy and its downstream bandwidth.
 */
class AntiCheatHelper private constructor(sensorManager: SensorManager, accelerometer: Sensor) : SensorEventListener {

    @Volatile
    var isMoveInSection = false
        private set

    init {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun resetMoveState() {
        isMoveInSection = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        if (abs(sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > MOVE_THRESHOLD) isMoveInSection = true
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val MOVE_THRESHOLD = 0.5f
        private var instance: AntiCheatHelper? = null

        /** Null on a device without an accelerometer. */
        @Synchronized
        fun get(): AntiCheatHelper? {
            instance?.let { return it }
            val manager = wwkk.app().getSystemService(Context.SENSOR_SERVICE) as SensorManager? ?: return null
            val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return null
            return AntiCheatHelper(manager, sensor).also { instance = it }
        }

        private val connectivity: ConnectivityManager?
            get() = wwkk.app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        /** The default proxy as host:port, empty without one. */
        val proxy: String
            get() = connectivity?.defaultProxy?.let { "${it.host}:${it.port}" } ?: ""

        val linkDownstreamBandwidthKbps: Int
            get() = connectivity?.let { it.getNetworkCapabilities(it.activeNetwork) }?.linkDownstreamBandwidthKbps ?: 0
    }
}
