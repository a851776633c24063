/*
 * Exercises how CaptureActivity reacts to camera permissions under Robolectric. With permissions
 * granted, it hosts CaptureFragment and reveals the capture controls once the preview streams.
 * With a denied request, or a camera permission marked for rationale, it shows a dialog whose
 * buttons either open the app's system settings page or just finish. open builds and resumes the
 * activity, while openDenied and assertSettingsOpened share the denial setup and the settings
 * check. tearDown destroys the controller, shuts CameraX down only when a test started it, and
 * drops the session.
 */
package com.tortavik.lens.camera.views

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.camera.view.PreviewView
import androidx.lifecycle.MutableLiveData
import com.tortavik.lens.R
import com.tortavik.lens.camera.capture.CaptureFragment
import com.tortavik.lens.camera.capture.configureLens
import com.tortavik.lens.camera.capture.grantCapturePermissions
import com.tortavik.lens.camera.capture.idleUntilCameraOpen
import com.tortavik.lens.camera.capture.shutdownCameraX
import com.tortavik.lens.helpers.SessionHelper
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.camera.StandInCamera.addBackCamera

@RunWith(RobolectricTestRunner::class)
class CaptureActivityTest {
    private lateinit var controller: ActivityController<CaptureActivity>
    /**
     * Only the test that runs the camera sets this, so tearDown calls shutdownCameraX just when
     * that path ran.
     */
    private var cameraStarted = false

    @Before
    fun setUp() {
        configureLens()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        if (cameraStarted) shutdownCameraX()
        SessionHelper.dropSession()
    }

    private fun open(): CaptureActivity {
        // setup() drives the activity to resumed and visible, and idling the main looper then runs
        // the work it posted, such as fragment transactions.
        controller = Robolectric.buildActivity(CaptureActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    /**
     * Returns null when the content container holds no fragment, which the denial tests rely on.
     */
    private fun fragmentOf(activity: CaptureActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content)

    @Test
    fun grantedPermissions_showCaptureScreenWithLiveCamera() {
        addBackCamera()
        grantCapturePermissions()
        // Shutting down before open clears any CameraX instance left by an earlier test, and
        // cameraStarted makes tearDown shut this one down too.
        shutdownCameraX()
        cameraStarted = true
        val activity = open()
        val fragment = fragmentOf(activity) as CaptureFragment
        assertTrue(SessionHelper.hasSession())
        idleUntilCameraOpen()
        val binding = fragment.binding
        assertEquals(View.VISIBLE, binding.loadingStub.visibility)

        // CameraX reports STREAMING once the first preview frames arrive.
        (binding.previewView.previewStreamState as MutableLiveData).value =
            PreviewView.StreamState.STREAMING
        // Idling one second runs whatever the stream state change queued within that time, before
        // the controls are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, binding.loadingStub.visibility)
        assertEquals(View.VISIBLE, binding.btnCapture.visibility)
        assertEquals(View.VISIBLE, binding.switchCamera.visibility)
        assertEquals(View.VISIBLE, binding.hud.visibility)
    }

    /** Opens the screen without permissions and answers the system request with a denial. */
    private fun openDenied(): Pair<CaptureActivity, AlertDialog> {
        val activity = open()
        // lastRequestedPermission holds the request code and permissions the activity asked for,
        // and these are replayed below.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        shadowOf(activity).clearNextStartedActivities() // the system's permission screen
        // Every requested permission is answered with PERMISSION_DENIED.
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        ShadowLooper.idleMainLooper()
        assertNull(fragmentOf(activity))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        return activity to dialog
    }

    private fun assertSettingsOpened(activity: CaptureActivity) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The settings intent must point at this app's own package.
        assertEquals(Uri.fromParts("package", activity.packageName, null), intent.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deniedPermissions_dialogSettingsButton_opensAppSettings() {
        val (activity, dialog) = openDenied()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertSettingsOpened(activity)
    }

    @Test
    fun deniedPermissions_dialogCloseButton_closesCaptureScreen() {
        val (activity, dialog) = openDenied()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        // Close only finishes the screen; no settings activity is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun cameraDeniedBefore_noRequest_dialogOpensAppSettings() {
        // Marking CAMERA for rationale makes the activity skip the system request and show its own
        // dialog straight away.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val activity = open()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertFalse(activity.isFinishing)
        val dialog = ShadowDialog.getLatestDialog()
        // This dialog uses the helpers module's layout, so its button is found through
        // com.tortavik.lens.helpers.R.id.dialog_button rather than through AlertDialog's button
        // getters.
        dialog.findViewById<View>(com.tortavik.lens.helpers.R.id.dialog_button).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertSettingsOpened(activity)
    }
}
