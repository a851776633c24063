/*
 * Checks that CaptureActivity sends exactly one local broadcast on the
 * "Tortavik_LensNotification_Closed" action when it is destroyed, carrying the upload queue size
 * and the session scan count. setUp registers a receiver that collects every such intent. The test
 * seeds two started uploads and a scan count of 3, opens and then destroys the activity, and reads
 * the extras. tearDown resets the global helper state so later tests start from a zero count and
 * default settings.
 */
package com.tortavik.lens.camera.views

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.capture.shutdownCameraX
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.camera.StandInCamera.addBackCamera

@RunWith(RobolectricTestRunner::class)
class CaptureActivityCloseBroadcastTest {
    private val app = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<Intent>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            received.add(intent)
        }
    }

    @Before
    fun setUp() {
        // Removing the database before configure means the SDK does not start from data written by
        // an earlier test in the same process.
        app.deleteDatabase("lens-database")
        addBackCamera()
        TortavikLens.configure(app, TortavikLensCredentials(), TortavikLensSettings())
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("Tortavik_LensNotification_Closed"))
        // All capture permissions are granted up front, so opening the screen goes straight to
        // capture instead of a permission request.
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    @After
    fun tearDown() {
        shutdownCameraX()
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
        TortavikLensHelper.setSessionScanCount(0)
        TortavikLensHelper.settings = TortavikLensSettings()
    }

    @Test
    fun closingTheCaptureScreenBroadcastsTheQueueAndScanCounts() {
        // These two started uploads and the scan count of 3 are the values the broadcast must
        // report.
        TortavikLensHelper.uploadingProcessHelper.notifyStartUpload("u1")
        TortavikLensHelper.uploadingProcessHelper.notifyStartUpload("u2")
        TortavikLensHelper.setSessionScanCount(3)

        val controller = Robolectric.buildActivity(CaptureActivity::class.java).setup()
        // LocalBroadcastManager delivers through the main looper, so it has to be idled before
        // received is checked. No broadcast may arrive while the screen is open.
        ShadowLooper.idleMainLooper()
        assertEquals(0, received.size)
        controller.pause().stop().destroy()
        ShadowLooper.idleMainLooper()

        assertEquals(1, received.size)
        val extras = received.single()
        assertEquals("close", extras.getStringExtra("status"))
        assertEquals(2, extras.getIntExtra("queue_count", -1))
        assertEquals(3, extras.getIntExtra("session_scan_count", -1))
    }
}
