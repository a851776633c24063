/*
 * Runs whole captures through the image processor, from a scene drawn by scene() to the confirm
 * screen. StandInCamera shows the scene, the shutter or auto-capture takes the photo, and
 * SubmitScreen opens the confirm screen, presses submit and reports the sheet it showed. Each test
 * checks one outcome of the processor's analysis: no document, glare, a screen's pixel grid, OCR
 * readiness, or the stitching of a long receipt. openCaptureScreen and scene are shared with the
 * other capture tests.
 */
package com.tortavik.lens.camera.capture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.tortavik.lens.R
import com.tortavik.lens.camera.dialogs.GlareDetectedDialog
import com.tortavik.lens.camera.dialogs.LcdDetectedDialog
import com.tortavik.lens.camera.dialogs.NoDocumentDetectedDialog
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.camera.views.SubmitActivity
import com.tortavik.lens.camera.views.SubmitScreen
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.service.UploadDocumentsService
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipInputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.api.TortavikApiStandIn
import standin.aws.AwsStandIn
import standin.camera.StandInCamera

/** The capture screen's image processor, with the camera stand-in seeing the images made here. */
@RunWith(RobolectricTestRunner::class)
class ImageProcessorTest {
    /**
     * Configured before each open and closed in tearDown.
     */
    private val submitScreen = SubmitScreen()
    private lateinit var capture: ActivityController<CaptureActivity>

    @After
    fun tearDown() {
        // Destroys the screen, shuts CameraX down and closes submitScreen after each test.
        capture.pause().stop().destroy()
        shutdownCameraX()
        submitScreen.close()
    }

    /** Opens the capture screen, as a host with [configure]d settings does, on what the camera sees. */
    private fun open(scene: Bitmap, configure: TortavikLensSettings.() -> Unit = {}) {
        submitScreen.configure(configure)
        capture = openCaptureScreen(scene)
    }

    /** Waits for the submit screen the capture screen asks for, opens it and presses submit. */
    private fun submit(): SubmitActivity {
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Polls until the capture screen starts the confirm screen, keeping the request so its
        // intent can open SubmitActivity.
        idleUntil { shadowOf(capture.get()).nextStartedActivityForResult?.also { request = it } != null }
        val submit = Robolectric.buildActivity(SubmitActivity::class.java, request!!.intent).setup().get()
        // Lets the submit screen settle before the click.
        submitScreen.idle()
        submitScreen.clickSubmit(submit)
        return submit
    }

    private fun shoot(scene: Bitmap, configure: TortavikLensSettings.() -> Unit = {}): SubmitActivity {
        open(scene, configure)
        capture.get().findViewById<android.view.View>(R.id.btn_capture).performClick()
        return submit()
    }

    @Test
    fun receiptOnADesk_passesSubmitWithNoSheet_andUploadsCropped_withOcrReadinessComputed() {
        val dir = Files.createTempDirectory("s3").toFile()
        // The uploaded zip is later found among aws.objects() in aws.storageDir().
        val aws = AwsStandIn(0, dir, "us-west-2:YOUR_IDENTITY_POOL_ID").apply {
            install(File(dir, "regions.xml"))
            routeAccelerateHere()
        }
        val api = TortavikApiStandIn(0, "c", "u", "k", null)
        try {
            // Faint print: only the computed check finds it not ready for OCR.
            val submit = shoot(scene(receipt = true, ink = 200)) { baseUrl = api.url() }
            assertNull(submitScreen.shownSheet(submit))
            val saved = BitmapFactory.decodeFile(File(submit.filesDir, SessionHelper.getSessionDocuments()!!.first().files.single()).path)
            // The receipt is 280 wide and 640 - 2 * 60 = 520 tall, so the crop must match it to
            // within 6 pixels.
            assertEquals(280.0, saved.width.toDouble(), 6.0)
            assertEquals(520.0, saved.height.toDouble(), 6.0)

            // Built from the intent the submit screen started, then run until it stops itself.
            val service = Robolectric.buildService(UploadDocumentsService::class.java, submitScreen.startedService())
                .create().startCommand(0, 1).get()
            idleUntil { shadowOf(service).isStoppedBySelf }
            // The zip's first entry is the JSON that describes the upload.
            val json = ZipInputStream(File(aws.storageDir(), aws.objects().single { it.endsWith(".zip") }).inputStream()).use { zip ->
                zip.nextEntry
                JSONObject(String(zip.readBytes()))
            }
            // ocr_ok is false, while both detection and auto-crop are reported as 1.
            assertFalse(json.getBoolean("ocr_ok"))
            assertEquals(1, json.getJSONObject("document_information").getInt("document_detected"))
            assertEquals(1, json.getJSONObject("document_information").getInt("auto_cropped"))
        } finally {
            api.stop()
            aws.stop()
        }
    }

    @Test
    fun blankWall_getsTheNoDocumentSheet() {
        // With falloff, the grey runs from 145 at the top to about 111 at the bottom, with noise
        // of -2..2, and there is no document.
        assertTrue(submitScreen.shownSheet(shoot(scene(falloff = true))) is NoDocumentDetectedDialog)
    }

    @Test
    fun glareSpot_getsTheGlareSheet() {
        assertTrue(submitScreen.shownSheet(shoot(scene(receipt = true, glare = true))) is GlareDetectedDialog)
    }

    @Test
    fun chequePhotographedOnAScreen_getsTheLcdSheet() {
        // The screen grid together with these three settings leads to the LCD sheet.
        val sheet = submitScreen.shownSheet(shoot(scene(cheque = true, screen = true)) {
            defaultSelectedDocumentType = DocumentType.CHECK
            fraudDetectionIsOn = true
            showLCDIsNotAllowed = true
        })
        assertTrue(sheet is LcdDetectedDialog)
    }

    @Test
    fun receiptWithAutoCapture_isShotWithoutTheShutter() {
        open(scene(receipt = true)) {
            autoCaptureIsOn = true
            // Three confident frames are needed before the screen shoots on its own, and submit()
            // waits for that without any click.
            autoCaptureFrameConfidence = 3
        }
        assertNull(submitScreen.shownSheet(submit()))
    }

    @Test
    fun longReceipt_isStitchedFromOverlappingFrames_intoOneImageForTheConfirmScreen() {
        val receipt = scene(receipt = true, height = 1400)
        // Five 480x640 windows placed 190 rows apart: each overlaps the next by 450 rows, and the
        // last ends at 760 + 640 = 1400.
        val views = listOf(0, 190, 380, 570, 760).map { top -> Bitmap.createBitmap(receipt, 0, top, 480, 640) }
        open(views[0]) {
            defaultSelectedDocumentType = DocumentType.LONG_RECEIPT
            showStitchCounterNumber = true
        }
        val shutter = capture.get().findViewById<android.view.View>(R.id.btn_capture)
        // The first press starts stitching on the first view.
        shutter.performClick()
        val counter = capture.get().findViewById<android.widget.TextView>(R.id.stitching_counter)
        views.forEachIndexed { i, view ->
            if (i > 0) StandInCamera.see(pngFile(view))
            idleUntil { counter.text.toString() == "${i + 1}" }
        }
        // The second press ends stitching and opens the confirm screen.
        shutter.performClick()
        idleUntil { shadowOf(capture.get()).peekNextStartedActivityForResult() != null }
        val files = SessionHelper.getSessionDocuments()!!.first().files
        val stitched = BitmapFactory.decodeFile(File(capture.get().filesDir, files.single()).path)
        // Taller than 1200 rows means the windows were joined, well beyond one 640-row frame.
        assertTrue("${stitched.width}x${stitched.height}", stitched.height > 1200)
    }
}

/**
 * Opens the capture screen as the SDK does, with the camera stand-in seeing [scene] (the test class
 * joins StandInCamera's shadows), and waits for the camera.
 */
internal fun openCaptureScreen(scene: Bitmap): ActivityController<CaptureActivity> {
    // Permissions are granted and CameraX is shut down first, so the new provider sees the
    // installed camera.
    grantCapturePermissions()
    shutdownCameraX()
    StandInCamera.install(pngFile(scene))
    return Robolectric.buildActivity(CaptureActivity::class.java).setup().also { idleUntilCameraOpen() }
}

/**
 * A temporary PNG, which is lossless, so the camera sees exactly these pixels.
 */
private fun pngFile(image: Bitmap): File = File.createTempFile("scene", ".png").apply {
    deleteOnExit()
    outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/**
 * What the camera sees, 480 x [height]: a desk (or a blank wall, lit evenly or, with [falloff], from
 * above: grey 145 at the top to 110 at the bottom, with fine noise) with a receipt (280 wide, 60 from
 * the top and bottom, lines of print in grey [ink]) or a cheque (400 x 180), optionally with a glare spot, or
 * shown on a screen (its pixel grid).
 */
internal fun scene(
    receipt: Boolean = false,
    cheque: Boolean = false,
    glare: Boolean = false,
    screen: Boolean = false,
    height: Int = 640,
    ink: Int = 30,
    falloff: Boolean = false
): Bitmap {
    // Seeded, so the falloff noise is the same on every run.
    val noise = java.util.Random(1)
    val pixels = IntArray(480 * height) { i ->
        val x = i % 480
        val y = i / 480
        // The receipt spans x 100..379 and y 60..height-61; the cheque spans x 40..439 and y
        // 200..379.
        val paper = (receipt && x in 100 until 380 && y in 60 until height - 60) || (cheque && x in 40 until 440 && y in 200 until 380)
        // Lines are 10 rows tall every 30 rows, and their length varies by row: at y=130 it is 60
        // + (4*37)%180 = 208, so print covers x 130..337.
        val print = paper && (y - 100) % 30 < 10 && x in 130 until 130 + 60 + (y / 30 * 37) % 180
        // The first matching case wins, so glare covers print and paper; the glare is a circle of
        // radius 110 around (240, 300).
        var grey = when {
            glare && (x - 240) * (x - 240) + (y - 300) * (y - 300) < 110 * 110 -> 255
            print -> ink
            paper -> 238
            // The desk around a document is grey 70.
            receipt || cheque -> 70
            falloff -> 145 - 35 * y / height + noise.nextInt(5) - 2
            else -> 200
        }
        // Every third row and column is darkened to 60%; for example, paper at 238 becomes 142.
        if (screen && (x % 3 == 0 || y % 3 == 0)) grey = grey * 6 / 10
        Color.rgb(grey, grey, grey)
    }
    return Bitmap.createBitmap(pixels, 480, height, Bitmap.Config.ARGB_8888)
}
