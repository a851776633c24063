/*
 * Drives the capture screen's buttons and menus as a user would, then checks the effect outside
 * the screen. The effect may show in the session's documents, the stored Preferences, the activity
 * started for result, the upload the API receives, or the state of the bound camera. Each test
 * opens the screen through configureLens and openCaptureScreen, so StandInCamera shows a drawn
 * scene. tearDown then destroys the screen, shuts CameraX down and drops the session, so the next
 * test starts empty. The picker tests answer through Robolectric's shadow and then poll with
 * idleUntil while the screen works on other threads.
 */
package com.tortavik.lens.camera.capture

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CaptureRequest
import android.net.Uri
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
import androidx.fragment.app.Fragment
import com.tortavik.lens.R
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import standin.api.TortavikApiStandIn
import standin.camera.StandInCamera

/** The capture screen's controls, on the screen as the SDK opens it, with the camera stand-in. */
@RunWith(RobolectricTestRunner::class)
class CaptureControlsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open, or by openCaptureScreen directly; activity and fragment read through it, so
     * they cannot be used before it is set.
     */
    private lateinit var capture: ActivityController<CaptureActivity>
    private val activity get() = capture.get()
    /**
     * Looked up afresh at each read, from the activity's content container.
     */
    private val fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content) as CaptureFragment

    @After
    fun tearDown() {
        // Only a screen that is not yet destroyed goes through pause, stop and destroy.
        if (!activity.isDestroyed) capture.pause().stop().destroy()
        shutdownCameraX()
        SessionHelper.dropSession()
    }

    private fun open(configure: TortavikLensSettings.() -> Unit = {}) {
        // Settings are built fresh for each open, so choices made in one test do not carry into
        // the next.
        configureLens(TortavikLensSettings().apply(configure))
        capture = openCaptureScreen(scene(receipt = true))
    }

    /** Answers the system picker that the capture screen opened with [data]. */
    private fun answerPicker(data: Intent) {
        // nextStartedActivityForResult takes the picker request off the shadow's queue, so the
        // reply goes to that request. A later read then sees only what the screen starts after it.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    /**
     * Writes the bytes to a file in the cache directory and returns its file URI, which is the
     * form the picker replies carry here.
     */
    private fun file(name: String, bytes: ByteArray): Uri = Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })

    @Test
    fun close_closesTheCaptureScreen() {
        open()
        fragment.binding.cancel.performClick()
        // The cancel button finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun documentTypePicker_listsTheSettingsTypes_andTheChosenOneIsCaptured() {
        open {
            showDocumentTypes = true
            documentTypes = arrayListOf(DocumentType.RECEIPT, DocumentType.CHECK)
        }
        val picker = fragment.binding.recycleViewDocumentTypePicker
        assertEquals(View.VISIBLE, picker.visibility)
        assertEquals(2, picker.adapter!!.itemCount)
        // The first listed type starts out selected. After the click the chosen type changes at
        // once, and the highlight follows once the main looper runs the adapter's update.
        assertTrue(picker.getChildAt(0).isSelected)
        picker.getChildAt(1).performClick()
        assertEquals(CaptureFragment.CaptureDocumentType.CHECK, fragment.documentTypeSelected)
        ShadowLooper.idleMainLooper()
        assertTrue(picker.getChildAt(1).isSelected)
        assertFalse(picker.getChildAt(0).isSelected)
    }

    @Test
    fun gallery_twoImagesReachTheConfirmScreenAndTheCounter() {
        open { galleryMultipleSelectionIsOn = true }
        fragment.binding.btnGallery.performClick()
        // The same JPEG of the receipt scene is written as two files, so both picked items decode
        // as images.
        val jpeg = ByteArrayOutputStream().also { scene(receipt = true).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        answerPicker(Intent().apply {
            clipData = ClipData.newRawUri("", file("a.jpg", jpeg)).apply { addItem(ClipData.Item(file("b.jpg", jpeg))) }
        })
        // The picked images are processed off the main thread; once the next screen has been
        // started, both files have been saved.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // 321456 is the request code the capture screen uses for the confirm screen;
        // CaptureFragmentTest checks the same code.
        assertEquals(321456, shadowOf(activity).nextStartedActivityForResult.requestCode)
        // Both images go into the first session document, and both the gallery counter and the
        // image count in Preferences come to 2.
        assertEquals(2, SessionHelper.getSessionDocuments()!!.first().files.size)
        assertEquals(2, Preferences(app).galleryCounter)
        assertEquals(2, Preferences(app).imagesCount)
    }

    @Test
    fun browse_aPdfReachesTheUploadServiceAsAPdf() {
        // The API is built with the same client id, username and key as the credentials below, and
        // its url() becomes the credentials url, so the upload goes to it.
        val api = TortavikApiStandIn(0, "c", "u", "k", """{"regions":[]}""")
        try {
            TortavikLens.configure(app, TortavikLensCredentials().apply {
                username = "u"; apiKey = "k"; clientId = "c"; url = api.url()
            }, TortavikLensSettings())
            capture = openCaptureScreen(scene())
            fragment.binding.browseIcon.performClick()
            // Minimal PDF bytes, which must reach the API unchanged.
            val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()
            answerPicker(Intent().setData(file("scan.pdf", pdf)))
            // Picking a PDF finishes the capture screen instead of opening a confirm screen.
            assertTrue(activity.isFinishing)
            // Robolectric records the started service but does not run it, so the test builds it
            // from that intent and runs one command.
            Robolectric.buildService(UploadDocumentsService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            idleUntil { api.pdfs().isNotEmpty() }
            // Exactly one PDF arrives, and it matches the picked file byte for byte.
            assertArrayEquals(pdf, api.pdfs().values.single())
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running for
            // later tests.
            api.stop()
        }
    }

    @Test
    fun moreSettingsMenu_switchesAStoredChoice_thatTheCaptureFollows() {
        open()
        fragment.binding.options.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // The menu's third item is the auto-crop toggle. Its title is checked, so a reordered menu
        // fails here instead of toggling another choice.
        val autoCrop = menu.getItem(2)
        assertEquals(app.getString(R.string.tortavik_lens_capture_auto_crop), autoCrop.title)
        assertTrue(autoCrop.isChecked)
        // performIdentifierAction runs the item's handler, which stores the flipped choice in
        // Preferences.
        menu.performIdentifierAction(autoCrop.itemId, 0)
        assertFalse(Preferences(app).autoDocumentDetectCrop)
        // The receipt the camera sees is no longer cropped.
        fragment.binding.btnCapture.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The default of true makes a missing extra fail, so only an explicit false passes.
        assertFalse(shadowOf(activity).nextStartedActivityForResult.intent.getBooleanExtra("is_cropped", true))
    }

    @Test
    fun info_showsTheHostsFragment() {
        val info = Fragment()
        // This host fragment is what the info button must add.
        open { showInfoButton = info }
        fragment.binding.infoView.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(info.isAdded)
    }

    @Test
    fun flashZoomTapAndSwitch_changeTheBoundCamera() {
        open()
        val binding = fragment.binding
        // The controls are checked only once the preview streams, that is, once the back camera is
        // bound.
        idleUntil { binding.previewView.previewStreamState.value == PreviewView.StreamState.STREAMING }
        assertEquals(View.VISIBLE, binding.chkFlashlight.visibility)
        val cameras = ProcessCameraProvider.getInstance(app).get().availableCameraInfos
        val back = cameras.single { it.lensFacing == CameraSelector.LENS_FACING_BACK }

        binding.chkFlashlight.performClick()
        // Each click toggles the back camera's torch. The state LiveData updates asynchronously,
        // hence the polling.
        idleUntil { back.torchState.value == TorchState.ON }
        binding.chkFlashlight.performClick()
        idleUntil { back.torchState.value == TorchState.OFF }
        binding.btnZoom.performClick()
        // The zoom button toggles between 2x and 1x.
        idleUntil { back.zoomState.value?.zoomRatio == 2f }
        binding.btnZoom.performClick()
        idleUntil { back.zoomState.value?.zoomRatio == 1f }

        // No public API shows focus; the camera's capture results, as CameraX receives them, do. The
        // back sensor (640x480) is turned by 90 degrees: a tap a quarter from the preview's top left
        // starts an autofocus scan a quarter along the sensor's x and about three quarters down its y
        // (the preview crops the image's sides).
        val scanned = CountDownLatch(1)
        // Counts down on the first completed capture whose request scans autofocus in the expected
        // region; all other captures are ignored.
        val results = object : CameraCaptureCallback() {
            override fun onCaptureCompleted(captureConfigId: Int, result: CameraCaptureResult) {
                val area = result.captureResult?.request?.get(CaptureRequest.CONTROL_AF_REGIONS)?.firstOrNull()?.rect
                // x must fall within 150..170, around 640 / 4 = 160, and y within 330..370.
                if (result.afState == AfState.SCANNING && area?.centerX() in 150..170 && area!!.centerY() in 330..370) {
                    scanned.countDown()
                }
            }
        }
        (back as CameraInfoInternal).addSessionCaptureCallback(CameraXExecutors.directExecutor(), results)
        val preview = binding.previewView
        // A single ACTION_DOWN at a quarter of the preview's width and height is the tap.
        preview.dispatchTouchEvent(
            MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.width / 4f, preview.height / 4f, 0)
        )
        idleUntil { scanned.count == 0L }

        binding.switchCamera.performClick()
        val front = cameras.single { it.lensFacing == CameraSelector.LENS_FACING_FRONT }
        // Switching binds the front camera, and the test ends once that camera is open.
        idleUntil { front.cameraState.value?.type == CameraState.Type.OPEN }
    }
}
