/*
 * Provides SubmitScreen, which sets up SubmitActivity as it is opened after capture, and
 * SubmitActivityTest, which taps submit and checks the upload service intent, the updates sent to
 * the host and how the activity finishes. The usual order is configure, then session, then open,
 * then clickSubmit. shownSheet and clickInSheet handle any sheet that appears, and startedService
 * reads the upload. SubmitScreen records every update passed to its delegate and every controller
 * it opens. close destroys those controllers, drops the session and restores default settings,
 * because the SDK state they touch is global.
 */
package com.tortavik.lens.camera.views

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.tortavik.lens.R
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.dialogs.ConfirmationDialogFragment
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.models.DocumentUploadModel
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import java.io.File
import java.time.Duration
import org.json.JSONObject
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

/**
 * The submit screen as the capture screen opens it: SDK configured by a host, a session document
 * with real JPEG files under filesDir, SubmitActivity started with the capture extras.
 */
internal class SubmitScreen {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Nothing here clears this list, so a test that reads it after a second submit clears it
     * first.
     */
    val updates = mutableListOf<JSONObject>()
    /**
     * Every opened controller is kept so that close can destroy the ones still alive.
     */
    private val controllers = mutableListOf<ActivityController<SubmitActivity>>()

    fun configure(block: TortavikLensSettings.() -> Unit = {}): SubmitScreen {
        // Credentials get non-empty values. Settings always start from defaults and only block
        // changes them, so nothing carries over from an earlier configure; the delegate appends to
        // the same updates list each time.
        val credentials = TortavikLensCredentials().apply { username = "u"; apiKey = "k"; clientId = "c" }
        TortavikLens.configure(app, credentials, TortavikLensSettings().apply(block),
            TortavikLens.LensUpdateDelegate { updates += it })
        return this
    }

    /** A new session holding [count] JPEG images; returns the session document. */
    fun session(count: Int): DocumentUploadModel {
        // Each call starts a new session; a test that calls this twice then submits the second
        // session from a second activity.
        SessionHelper.startNewSession()
        repeat(count) { i ->
            val name = "capture_$i.jpg"
            // Colours differ by index, so each file has its own pixels: for example, i = 1 gives
            // rgb(40, 90, 200). The file is written as JPEG at quality 90 into filesDir, and only
            // its name is added to the session.
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40 * i, 90, 200)) }
            File(app.filesDir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            SessionHelper.addToSession(name)
        }
        // The !! fails if the session ends up with no document.
        return SessionHelper.getSessionDocuments()!!.first()
    }

    fun open(glare: Boolean = false, document: Boolean = true, lcd: Boolean = false): SubmitActivity {
        val intent = Intent(app, SubmitActivity::class.java)
            .putExtra("blur_detected", false)
            .putExtra("blur_score", 0f)
            .putExtra("glare_detected", glare)
            .putExtra("is_cropped", true)
            .putExtra("document_detected", document)
            .putExtra("start_overall_time", System.currentTimeMillis() - 900)
            .putExtra("start_process_time", System.currentTimeMillis() - 300)
            .putExtra("lcd_detected", lcd)
        // Each controller is recorded before idling, so close can destroy it even if a later
        // assertion fails.
        val controller = Robolectric.buildActivity(SubmitActivity::class.java, intent).setup()
        controllers += controller
        idle()
        return controller.get()
    }

    /**
     * The cast fails if the content container holds any other fragment.
     */
    fun confirmFragment(activity: SubmitActivity): ConfirmFragment =
        activity.supportFragmentManager.findFragmentById(R.id.tortavik_lens_lyt_content) as ConfirmFragment

    /** Taps the centre of the Compose submit button. */
    fun clickSubmit(activity: SubmitActivity) {
        // Compose's clickable reacts to pointer input, so the tap is sent as raw DOWN and UP touch
        // events at the centre rather than through performClick. The laid-out check keeps those
        // coordinates inside the button.
        val button = activity.findViewById<ComposeView>(R.id.submit_button)
        assertTrue("submit button laid out", button.width > 0 && button.height > 0)
        val x = button.width / 2f
        val y = button.height / 2f
        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // UP is stamped 40 ms after DOWN, so the pair reads as a short tap.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** The warning or question sheet currently shown over the confirm screen, if any. */
    fun shownSheet(activity: SubmitActivity): DialogFragment? =
        (activity.supportFragmentManager.fragments + confirmFragment(activity).childFragmentManager.fragments)
            .filterIsInstance<DialogFragment>().singleOrNull()

    /**
     * performClick is enough here because the sheet buttons are plain Views. idle then lets the
     * sheet's reaction, such as a dismissal or an upload, run.
     */
    fun clickInSheet(sheet: DialogFragment, buttonId: Int) {
        sheet.requireView().findViewById<Button>(buttonId).performClick()
        idle()
    }

    /**
     * Robolectric's nextStartedService removes the intent it returns, so a second call gives null
     * unless another service was started. The tests use this to prove that only one upload began.
     */
    fun startedService(): Intent? = shadowOf(app).nextStartedService

    /**
     * Advances the main looper clock by 200 ms and runs every task due within that span, including
     * delayed ones.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    fun close() {
        // Controllers that are already destroyed are skipped, so each one is destroyed only once.
        controllers.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        SessionHelper.dropSession()
        // Settings are reset on the global helper so the next test starts from defaults.
        TortavikLensHelper.settings = TortavikLensSettings()
    }
}

@RunWith(RobolectricTestRunner::class)
class SubmitActivityTest {
    private lateinit var screen: SubmitScreen

    @Before
    fun setUp() {
        screen = SubmitScreen()
    }

    @After
    fun tearDown() = screen.close()

    /**
     * Reads the file list extra, which the service intent carries as a Serializable list.
     */
    private fun uploadFiles(intent: Intent): List<*> =
        intent.getSerializableExtra(UploadDocumentsService.UPLOAD_FILES_K) as List<*>

    @Test
    fun submitButtonUploadsTheSessionDocumentAndTellsTheHost() {
        screen.configure()
        val document = screen.session(1)
        val activity = screen.open()
        assertEquals("Submit", activity.title.toString())

        screen.clickSubmit(activity)

        val intent = screen.startedService()!!
        assertEquals(UploadDocumentsService::class.java.name, intent.component?.className)
        assertEquals(UploadDocumentsService.UPLOAD_TYPE, intent.getIntExtra(UploadDocumentsService.START_TYPE_K, -1))
        assertEquals(document.sessionId, intent.getStringExtra(UploadDocumentsService.UPLOAD_ID_K))
        assertEquals(listOf("capture_0.jpg"), uploadFiles(intent))
        assertEquals("receipt", intent.getStringExtra(UploadDocumentsService.DOCUMENT_TYPE_K))
        // Exactly one update reaches the host: status start, with data and images_count both 1 for
        // a one-image session.
        val update = screen.updates.single()
        assertEquals("start", update.getString("status"))
        assertEquals("on_multiple_documents", update.getString("msg"))
        assertEquals(1, update.getInt("data"))
        assertEquals(1, update.getInt("images_count"))
        assertFalse(update.getBoolean("multiple_transactions"))
        // Default settings close the capture screen after a submit.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun severalImagesAskWhetherTheyAreOneDocument() {
        // Yes: one upload with every image.
        screen.configure { multipleDocumentsIsOn = true }
        // With two images and multipleDocumentsIsOn, submit opens a ConfirmationDialogFragment
        // instead of uploading.
        val first = screen.session(2)
        var activity = screen.open()
        screen.clickSubmit(activity)
        assertNull("nothing uploads before the answer", screen.startedService())
        var question = screen.shownSheet(activity) as ConfirmationDialogFragment
        screen.clickInSheet(question, R.id.yes_button)
        val single = screen.startedService()!!
        assertEquals(first.sessionId, single.getStringExtra(UploadDocumentsService.UPLOAD_ID_K))
        assertEquals(listOf("capture_0.jpg", "capture_1.jpg"), uploadFiles(single))
        // A second read returns null, which proves the yes answer started just one upload.
        assertNull(screen.startedService())
        assertNull(screen.shownSheet(activity))

        // No: one multi-upload intent with a document per image.
        screen.updates.clear()
        // A fresh two-image session and a second activity; the first activity stays open until
        // close.
        screen.session(2)
        activity = screen.open()
        screen.clickSubmit(activity)
        question = screen.shownSheet(activity) as ConfirmationDialogFragment
        screen.clickInSheet(question, R.id.no_button)
        val multi = screen.startedService()!!
        assertNull(screen.startedService())
        assertEquals(UploadDocumentsService.UPLOAD_MULTIPLE_TYPE, multi.getIntExtra(UploadDocumentsService.START_TYPE_K, -1))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val documents = multi.getSerializableExtra(UploadDocumentsService.UPLOAD_DOCUMENTS) as List<DocumentUploadModel>
        assertEquals(listOf(listOf("capture_0.jpg"), listOf("capture_1.jpg")), documents.map { it.files })
        assertEquals(listOf("receipt", "receipt"), documents.map { it.documentType })
        // Each per-image document gets its own session id: two images give two distinct ids.
        assertEquals(2, documents.mapNotNull { it.sessionId }.distinct().size)
        val update = screen.updates.single()
        assertTrue(update.getBoolean("multiple_transactions"))
        assertEquals(2, update.getInt("images_count"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun attachModeAttachesTheImagesToTheReceipt() {
        // Attach mode sends ATTACH_TYPE, with receiptId passed as AWS_KEY_RECEIPT_ID.
        screen.configure { attachDocumentMode = true; receiptId = "r-42" }
        screen.session(1)
        val activity = screen.open()

        screen.clickSubmit(activity)

        val intent = screen.startedService()!!
        assertEquals(UploadDocumentsService.ATTACH_TYPE, intent.getIntExtra(UploadDocumentsService.START_TYPE_K, -1))
        assertEquals("r-42", intent.getStringExtra(UploadDocumentsService.AWS_KEY_RECEIPT_ID))
        assertEquals(listOf("capture_0.jpg"), uploadFiles(intent))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun submitWithoutCloseKeepsTheScreenOpen() {
        screen.configure { submitWithoutClose = true }
        screen.session(1)
        val activity = screen.open()

        screen.clickSubmit(activity)

        // The screen stays open, reports submit_without_close to the host, and still starts a
        // normal upload. RESULT_CANCELED is also what an activity reports when it sets no result.
        assertTrue(screen.updates.any { it.getString("status") == "update" && it.getString("msg") == "submit_without_close" })
        assertFalse(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(UploadDocumentsService.UPLOAD_TYPE, screen.startedService()!!.getIntExtra(UploadDocumentsService.START_TYPE_K, -1))
    }

    @Test
    fun closeResultFollowsTheStoredChoiceThenCloseCameraOnSubmit() {
        // With both "more" menus on, the user's stored choice decides.
        screen.configure()
        // With the stored value false and default settings, the screen still finishes, but with
        // RESULT_CANCELED rather than the RESULT_OK of the first test.
        Preferences(screen.app).afterCaptureCloseView = false
        screen.session(1)
        var activity = screen.open()
        screen.clickSubmit(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        // Without them, closeCameraOnSubmit decides.
        screen.configure { moreMenuIsOn = false; closeCameraOnSubmit = false }
        // The stored value is set to true here to show it no longer counts once moreMenuIsOn is
        // off: with closeCameraOnSubmit false the result is still RESULT_CANCELED.
        Preferences(screen.app).afterCaptureCloseView = true
        screen.session(1)
        activity = screen.open()
        screen.clickSubmit(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun withoutStitchingOrPagesOnlyTheFirstImageIsUploaded() {
        // With all four flags off, a session of three images is expected to upload only its first
        // image.
        screen.configure {
            multipleDocumentsIsOn = false; stitchIsOn = false; stitchOtherIsOn = false; multiplePagesCaptureIsOn = false
        }
        screen.session(3)
        val activity = screen.open()

        screen.clickSubmit(activity)

        assertEquals(listOf("capture_0.jpg"), uploadFiles(screen.startedService()!!))
    }
}
