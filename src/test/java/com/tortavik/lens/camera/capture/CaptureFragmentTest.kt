/*
 * Tests CaptureFragment's path from a camera image to the submit screen, and also holds the
 * helpers the other capture tests share. Instead of waiting for frames, the tests call the camera
 * callbacks and the analyzer directly with FakeImageProxy images of a drawn cheque or page. The
 * shared helpers configure the SDK, grant permissions, poll the main looper while CameraX runs on
 * its threads, and shut CameraX down so each opened screen gets a newly started provider. A test
 * runs setUp, opens the screen with its settings, and reaches the fragment's private CameraManager
 * by reflection. It then idles the image processor's looper and the main looper, in that order, so
 * the results land.
 */
package com.tortavik.lens.camera.capture

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.LifecycleCamera
import androidx.camera.lifecycle.ProcessCameraProvider
import com.tortavik.lens.R
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.camera.views.SubmitActivity
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensSettings
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import standin.camera.StandInCamera.addBackCamera

/** Configures the SDK as a host does, with [settings]. */
internal fun configureLens(settings: TortavikLensSettings = TortavikLensSettings()) {
    // Passes a delegate that ignores every update, so the SDK has a delegate during the tests.
    TortavikLens.configure(
        RuntimeEnvironment.getApplication(),
        TortavikLensCredentials().apply { username = "u"; apiKey = "k"; clientId = "c" },
        settings,
        TortavikLens.LensUpdateDelegate { }
    )
}

internal fun grantCapturePermissions() {
    // Notification permission is granted along with camera and internet, so the screen opens
    // without asking.
    shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS
    )
}

/** Runs the main looper until [done], while CameraX works on its own threads. */
internal fun idleUntil(timedOut: () -> String = { "timed out" }, done: () -> Boolean) {
    // The deadline is 20 seconds of wall time; once it passes, check throws IllegalStateException
    // with timedOut's message.
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end, timedOut)
        // done is checked before the first turn, so a condition that is already true returns at
        // once. Each turn runs what is due on the main looper and then sleeps 10 ms, so the
        // CameraX threads can move on.
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

/** Waits until CaptureFragment's camera is bound and open. */
internal fun idleUntilCameraOpen() {
    val future = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())
    // Only the first available camera is watched. The future is read only once it is done, so get
    // never blocks the main thread this loop drives.
    idleUntil {
        future.isDone && future.get().availableCameraInfos.firstOrNull()
            ?.cameraState?.value?.type == CameraState.Type.OPEN
    }
}

/**
 * Shuts CameraX down; it outlives a test. Called before a test too, because a screen opened
 * elsewhere without a camera leaves a provider that knows none.
 */
internal fun shutdownCameraX() {
    val future = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())
    // Waits for the provider before asking it to shut down, then gives the shutdown 10 seconds.
    idleUntil { future.isDone }
    future.get().shutdownAsync().get(10, TimeUnit.SECONDS)
}

@RunWith(RobolectricTestRunner::class)
class CaptureFragmentTest {
    /**
     * Created in setUp and passed to configureLens. open edits the same object later, and since
     * configure keeps that instance, the changes reach the SDK without configuring again.
     */
    private lateinit var settings: TortavikLensSettings
    private lateinit var controller: ActivityController<CaptureActivity>
    private lateinit var activity: CaptureActivity
    private lateinit var fragment: CaptureFragment

    @Before
    fun setUp() {
        settings = TortavikLensSettings()
        configureLens(settings)
        // The back camera is added before CameraX is shut down, so the provider that starts next
        // finds it.
        addBackCamera()
        grantCapturePermissions()
        shutdownCameraX()
    }

    @After
    fun tearDown() {
        // A test that fails before open leaves controller unset.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        shutdownCameraX()
        SessionHelper.dropSession()
    }

    /** Opens the capture screen as a host does and waits for its camera. */
    private fun open(configure: TortavikLensSettings.() -> Unit = {}) {
        settings.configure()
        // setup runs create, start and resume. The main looper is then idled so the fragment
        // transaction commits before the fragment is looked up.
        controller = Robolectric.buildActivity(CaptureActivity::class.java).setup()
        activity = controller.get()
        ShadowLooper.idleMainLooper()
        fragment = activity.supportFragmentManager
            .findFragmentById(R.id.tortavik_lens_lyt_content) as CaptureFragment
        idleUntilCameraOpen()
    }

    /**
     * The fragment's private cameraManager, read by reflection at each use.
     */
    private val manager: CameraManager
        get() = field(fragment, "cameraManager") as CameraManager

    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** Runs the image processor's queue, then what it posted back to the main thread. */
    private fun idleProcessor() {
        // The processor's looper runs first because its work posts results to the main thread, and
        // the second call runs those.
        shadowOf(fragment.imageProcessor!!.looper).idle()
        ShadowLooper.idleMainLooper()
    }

    /** Presses the shutter and hands the camera's JPEG of [image] back as CameraX would. */
    private fun shoot(image: Bitmap): Intent {
        // The click only starts the capture; the test then plays CameraX's part by handing a JPEG
        // to TakePictureCallback itself.
        fragment.binding.btnCapture.performClick()
        assertTrue(manager.takingPhoto)
        // The row stride equals the width, with one byte per pixel, although the buffer holds
        // encoded JPEG bytes.
        val photo = FakeImageProxy(image.width, image.height, jpeg(image), image.width)
        TakePictureCallback(fragment, manager, activity).onCaptureSuccess(photo)
        // The callback must close the image it was given.
        assertTrue(photo.closed)
        idleProcessor()
        // The submit screen must be started for result with request code 321456; its intent
        // carries the detection flags the tests read.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SubmitActivity::class.java.name, started.intent.component?.className)
        assertEquals(321456, started.requestCode)
        return started.intent
    }

    private fun savedImage(): File {
        val files = SessionHelper.getSessionDocuments()!!.first().files
        assertEquals(1, files.size)
        // Session file names are relative to the activity's files directory.
        return File(activity.filesDir, files[0]).also { assertTrue(it.exists()) }
    }

    @Test
    fun checkPhoto_isDetectedAndCroppedToTheCheque() {
        open { defaultSelectedDocumentType = DocumentType.CHECK }
        // In 640x480 the cheque spans x 100..539 and y 140..339.
        val intent = shoot(Cheque(640, 480).toBitmap())
        assertTrue(intent.getBooleanExtra("document_detected", false))
        assertTrue(intent.getBooleanExtra("is_cropped", false))
        assertEquals("check", SessionHelper.getSessionDocuments()!!.first().documentType)
        val saved = BitmapFactory.decodeFile(savedImage().path)
        // The cheque is 440x200, so a crop to it lands within these bounds, while the whole
        // 640x480 frame would fail them.
        assertTrue("${saved.width}x${saved.height}", saved.width in 400..480 && saved.height in 180..220)
    }

    @Test
    fun checkPreviewFrames_droppedWhileBusy_autoCaptureShootsAtFullProgress() {
        open {
            defaultSelectedDocumentType = DocumentType.CHECK
            autoCaptureIsOn = true
            autoCaptureFrameConfidence = 1
        }
        // The LifecycleCamera that CameraManager bound, reached by reflection.
        val camera = field(manager, "camera") as LifecycleCamera
        // The analyzer CameraManager set, as CameraX 1.5.3 keeps it (it has no getter).
        val analysis = camera.useCases.filterIsInstance<ImageAnalysis>().single()
        // CameraX wraps the analyzer, and the wrapper's superclass holds the one CameraManager
        // subscribed.
        val wrapper = field(analysis, "mImageAnalysisAbstractAnalyzer")!!
        val analyzer = wrapper.javaClass.superclass.getDeclaredField("mSubscribedAnalyzer")
            .apply { isAccessible = true }.get(wrapper) as ImageAnalysis.Analyzer
        val cheque = Cheque(640, 480)

        // While the processor is busy, a frame must be dropped: after idling, no photo has been
        // started.
        fragment.imageProcessorBusy = true
        analyzer.analyze(cheque.yuvProxy())
        idleProcessor()
        assertFalse(manager.takingPhoto)

        // With the flag cleared and a confidence of 1, one cheque frame reaches full progress and
        // triggers the shot.
        fragment.imageProcessorBusy = false
        val frame = cheque.yuvProxy()
        analyzer.analyze(frame)
        // The analyzer closes the frame even though its work continues on the processor.
        assertTrue(frame.closed)
        idleProcessor()
        assertTrue(manager.takingPhoto)
        // The busy flag is off again while the photo is taken, and both the frozen preview bitmap
        // and the progress view are shown.
        assertFalse(fragment.imageProcessorBusy)
        assertEquals(View.VISIBLE, fragment.binding.cameraPreviewBitmap.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun photoOfEveryDocumentType_reachesSubmitScreenAsTheSelectedType() {
        open()
        val jpeg = jpeg(page(64, 48))
        // Each type's name must also name a DocumentType, or valueOf throws.
        for (type in CaptureFragment.CaptureDocumentType.values()) {
            fragment.documentTypeSelected = type
            // Feeds the JPEG straight to the processor, skipping the shutter and the camera.
            manager.dispatchFrameToProcessor(jpeg, 64, 48)
            idleProcessor()
            // nextStartedActivityForResult removes what it returns, so each pass sees only the
            // screen started for its own type.
            assertNotNull(type.name, shadowOf(activity).nextStartedActivityForResult)
            assertEquals(DocumentType.valueOf(type.name).value,
                SessionHelper.getSessionDocuments()!!.first().documentType)
        }
    }

    @Test
    fun captureError_returnsToLivePreview() {
        open()
        fragment.binding.btnCapture.performClick()
        // Reports a failed capture after the click, as CameraX would.
        TakePictureCallback(fragment, manager, activity)
            .onError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "failed", null))
        // Advances the main looper's clock by one second, so work posted up to that far ahead
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(manager.takingPhoto)
        assertEquals(View.GONE, fragment.binding.cameraPreviewBitmap.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
        fragment.binding.btnCapture.performClick()
        // The shutter works again after the error.
        assertTrue(manager.takingPhoto)
    }
}

/** A white page of [w] x [h]. */
private fun page(w: Int, h: Int): Bitmap =
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }

private fun jpeg(bitmap: Bitmap): ByteArray =
    ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

/** A grey image: a bright 440x200 cheque centred on a dark table. */
private class Cheque(val w: Int, val h: Int) {
    // Returns grey 225 inside a 440x200 rectangle centred in w x h and 35 outside; for 640x480 the
    // rectangle spans x 100..539 and y 140..339.
    fun grey(x: Int, y: Int): Int =
        if (x in (w - 440) / 2 until (w + 440) / 2 && y in (h - 200) / 2 until (h + 200) / 2) 225 else 35

    fun toBitmap(): Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        for (y in 0 until h) for (x in 0 until w) grey(x, y).let { setPixel(x, y, Color.rgb(it, it, it)) }
    }

    /** A preview frame: its Y plane, with rows padded to 704 bytes as cameras do. */
    fun yuvProxy(): FakeImageProxy {
        // At 704 bytes a row is wider than 640, so each row ends with 64 padding bytes set to -1
        // that are not pixels. A reader that ignores the stride would take them for pixels.
        val stride = 704
        val bytes = ByteArray(stride * h) { -1 }
        for (y in 0 until h) for (x in 0 until w) bytes[y * stride + x] = grey(x, y).toByte()
        return FakeImageProxy(w, h, bytes, stride)
    }
}

/** A camera image with a single plane, as CameraX hands it to its callbacks. */
private class FakeImageProxy(
    private val w: Int,
    private val h: Int,
    bytes: ByteArray,
    private val stride: Int
) : ImageProxy {
    /**
     * The single plane wraps the given bytes as they are; a pixel stride of 1 matches a Y plane.
     */
    private val plane = object : ImageProxy.PlaneProxy {
        private val buffer = ByteBuffer.wrap(bytes)
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = buffer
    }
    /**
     * Set by close, so the tests can check that the code under test released the image.
     */
    var closed = false
    override fun close() { closed = true }
    override fun getCropRect() = Rect(0, 0, w, h)
    override fun setCropRect(rect: Rect?) {}
    override fun getFormat() = 0
    override fun getHeight() = h
    override fun getWidth() = w
    override fun getPlanes() = arrayOf(plane)
    /**
     * Throws, so any path that reads image info fails the test.
     */
    override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
    override fun getImage() = null
}
