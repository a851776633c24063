package com.tortavik.lens.camera.capture

import android.hardware.camera2.CaptureRequest
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.TorchState
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureMetaData.AfState
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.tortavik.lens.R
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.helpers.SessionHelper
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.camera.StandInCamera

/** The capture screen's camera controls on the stand-in phone camera, read back from the bound camera. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCamera.ShadowImageAnalysis::class, StandInCamera.ShadowImageCapture::class,
    StandInCamera.ShadowPreviewSurface::class, StandInCamera.ShadowCaptureSession::class])
class CaptureControlsTest {
    private lateinit var controller: ActivityController<CaptureActivity>

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        shutdownCameraX()
        SessionHelper.dropSession()
    }

    @Test
    fun flashZoomTapAndSwitch_changeTheBoundCamera() {
        configureLens()
        StandInCamera.install(File("src/example/resources/receipt.jpg"))
        grantCapturePermissions()
        shutdownCameraX()
        controller = Robolectric.buildActivity(CaptureActivity::class.java).setup()
        val binding = (controller.get().supportFragmentManager
            .findFragmentById(R.id.tortavik_lens_lyt_content) as CaptureFragment).binding
        idleUntil { binding.previewView.previewStreamState.value == PreviewView.StreamState.STREAMING }
        assertEquals(View.VISIBLE, binding.chkFlashlight.visibility)
        val cameras = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get()
            .availableCameraInfos
        val back = cameras.single { it.lensFacing == CameraSelector.LENS_FACING_BACK }

        binding.chkFlashlight.performClick()
        idleUntil { back.torchState.value == TorchState.ON }
        binding.chkFlashlight.performClick()
        idleUntil { back.torchState.value == TorchState.OFF }
        binding.btnZoom.performClick()
        idleUntil { back.zoomState.value?.zoomRatio == 2f }
        binding.btnZoom.performClick()
        idleUntil { back.zoomState.value?.zoomRatio == 1f }

        // No public API shows focus; the camera's capture results, as CameraX receives them, do. A tap
        // a quarter into the preview starts an autofocus scan a quarter into the 640x480 sensor.
        val scanned = CountDownLatch(1)
        val results = object : CameraCaptureCallback() {
            override fun onCaptureCompleted(captureConfigId: Int, result: CameraCaptureResult) {
                val area = result.captureResult?.request?.get(CaptureRequest.CONTROL_AF_REGIONS)?.firstOrNull()?.rect
                if (result.afState == AfState.SCANNING && area?.centerX() == 160 && area.centerY() == 120) {
                    scanned.countDown()
                }
            }
        }
        (back as CameraInfoInternal).addSessionCaptureCallback(CameraXExecutors.directExecutor(), results)
        val preview = binding.previewView
        preview.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.width / 4f, preview.height / 4f, 0)
        )
        idleUntil { scanned.count == 0L }

        binding.switchCamera.performClick()
        val front = cameras.single { it.lensFacing == CameraSelector.LENS_FACING_FRONT }
        idleUntil { front.cameraState.value?.type == CameraState.Type.OPEN }
    }
}
