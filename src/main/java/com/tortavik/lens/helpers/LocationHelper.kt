package com.tortavik.lens.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * The device location for region choice and document data. Used only when the settings'
 * locationServicesIsOn is set and a location permission is granted.
 */
class LocationHelper(private val context: Context) {
    private var locationManager: LocationManager? = null
    private var location: Location? = null

    fun setUpLocationServices() {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    }

    /** The newest last known location of the enabled providers, or the last one seen. */
    fun getLocation(): Location? {
        val manager = locationManager ?: return location
        if (!isAllowed()) return location
        try {
            manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?.let { location = it }
        } catch (e: SecurityException) {
            LogHelper.e(TAG, "No location permission", e)
        }
        return location
    }

    /**
     * Runs block once a location is known: at once when there is one (or none can come), else on
     * the first fix or after LOCATION_TIMEOUT_MS without one. Call on the main thread.
     */
    fun checkLocation(block: () -> Unit) {
        val manager = locationManager
        val provider = manager?.getProviders(true)?.firstOrNull {
            it == LocationManager.NETWORK_PROVIDER || it == LocationManager.GPS_PROVIDER
        }
        if (manager == null || provider == null || !isAllowed() || getLocation() != null) {
            block()
            return
        }
        val handler = Handler(Looper.getMainLooper())
        var done = false
        lateinit var listener: LocationListener
        val finish = {
            if (!done) {
                done = true
                handler.removeCallbacksAndMessages(null)
                manager.removeUpdates(listener)
                block()
            }
        }
        listener = object : LocationListener {
            override fun onLocationChanged(newLocation: Location) {
                location = newLocation
                finish()
            }

            // Abstract before API 30, so they need bodies here.
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        }
        try {
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            handler.postDelayed({ finish() }, LOCATION_TIMEOUT_MS)
        } catch (e: SecurityException) {
            LogHelper.e(TAG, "No location permission", e)
            finish()
        }
    }

    private fun isAllowed(): Boolean = TortavikLensHelper.settings.locationServicesIsOn &&
        (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION))

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private companion object {
        const val TAG = "LocationHelper"
        const val LOCATION_TIMEOUT_MS = 5_000L
    }
}
