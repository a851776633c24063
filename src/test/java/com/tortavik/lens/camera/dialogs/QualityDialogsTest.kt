/*
 * Drives the quality warning sheets that appear after the submit button is tapped. SubmitScreen
 * configures the SDK, seeds a one-image session and opens SubmitActivity with glare, document and
 * LCD flags. Each Warning bundles the settings and flags that should bring up one sheet, and
 * submitWith applies them and taps submit. The tests then find the sheet, press try again or
 * continue, and check the stored files, the activity result, the gallery counter and whether an
 * upload service started. SubmitScreen touches global SDK state, so tearDown closes it after every
 * test.
 */
package com.tortavik.lens.camera.dialogs

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.tortavik.lens.R
import com.tortavik.lens.camera.views.SubmitActivity
import com.tortavik.lens.camera.views.SubmitScreen
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The warning sheets ConfirmFragment shows on submit, driven from the submit button of a
 * SubmitActivity opened with the capture's flags.
 */
@RunWith(RobolectricTestRunner::class)
class QualityDialogsTest {
    private lateinit var screen: SubmitScreen

    /** Settings and capture flags that make ConfirmFragment show one sheet. */
    private class Warning(
        val sheet: Class<*>,
        val settings: TortavikLensSettings.() -> Unit = {},
        val glare: Boolean = false,
        val document: Boolean = true,
        val lcd: Boolean = false
    )

    /**
     * Only the LCD warning pairs a setting with a capture flag; glare and noDocument rely on a
     * flag alone, and imageSize on a setting alone.
     */
    private val lcd = Warning(LcdDetectedDialog::class.java, { showLCDIsNotAllowed = true }, lcd = true)
    private val glare = Warning(GlareDetectedDialog::class.java, glare = true)
    private val noDocument = Warning(NoDocumentDetectedDialog::class.java, document = false)
    // Any JPEG is larger than 0.0001 MB (105 bytes).
    private val imageSize = Warning(ImageSizeDialog::class.java, { originalImageMaxSizeInMB = 0.0001f })

    @Before
    fun setUp() {
        screen = SubmitScreen()
    }

    @After
    fun tearDown() = screen.close()

    /**
     * warning.settings runs before extraSettings, so the extras win where both set the same field.
     * Each call also starts a fresh one-image session, which lets a single test loop over several
     * warnings.
     */
    private fun submitWith(warning: Warning, extraSettings: TortavikLensSettings.() -> Unit = {}): SubmitActivity {
        screen.configure { warning.settings(this); extraSettings() }
        screen.session(1)
        val activity = screen.open(glare = warning.glare, document = warning.document, lcd = warning.lcd)
        screen.clickSubmit(activity)
        return activity
    }

    /**
     * Files of the first session document. The !! fails the test if there is no session, and an
     * empty list means try again removed the image.
     */
    private fun files() = SessionHelper.getSessionDocuments()!!.first().files

    @Test
    fun tryAgainDropsTheImageAndReturnsToCapture() {
        // The LCD sheet is the one "try again" that leaves the gallery counter alone.
        for ((warning, counterAfter) in listOf(lcd to 5, glare to 4, noDocument to 4, imageSize to 4)) {
            val name = warning.sheet.simpleName
            val activity = submitWith(warning)
            // The counter is seeded only after submit, so the value checked later shows just the
            // change made by try again: 5 becomes 4 when the single image is dropped, and stays 5
            // for the LCD sheet.
            Preferences(screen.app).galleryCounter = 5
            // The !! fails when no sheet, or more than one, is shown, because shownSheet uses
            // singleOrNull.
            val sheet = screen.shownSheet(activity)!!
            assertEquals(name, warning.sheet, sheet.javaClass)

            screen.clickInSheet(sheet, R.id.try_again_button)

            assertEquals(name, emptyList<String>(), files())
            assertTrue(name, activity.isFinishing)
            assertEquals(name, Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
            assertEquals(name, counterAfter, Preferences(screen.app).galleryCounter)
            assertNull(name, screen.shownSheet(activity))
            // Retrying must not start any upload service.
            assertNull(name, screen.startedService())
        }
    }

    @Test
    fun continueShowsTheNextWarningThenSubmits() {
        // A tiny size limit together with glare true and document false makes three warnings apply
        // at once. The colour strings "#FF0000" and "#00FF00" are expected back as Color.RED and
        // Color.GREEN.
        screen.configure {
            originalImageMaxSizeInMB = 0.0001f
            dialogMessageColor = "#FF0000"
            dialogRightButtonTextColor = "#00FF00"
        }
        screen.session(1)
        val activity = screen.open(glare = true, document = false)
        Preferences(screen.app).galleryCounter = 5
        screen.clickSubmit(activity)

        // The expected order is glare, then no document, then image size. Each OK must bring up
        // the next sheet and start nothing until the last one.
        for (expected in listOf(GlareDetectedDialog::class.java, NoDocumentDetectedDialog::class.java, ImageSizeDialog::class.java)) {
            assertNull("no upload before the last warning", screen.startedService())
            val sheet = screen.shownSheet(activity)!!
            assertEquals(expected, sheet.javaClass)
            // The settings' dialog colours reach the message and the confirming button.
            val message = if (expected == GlareDetectedDialog::class.java) R.id.document_detected_text else R.id.message_text
            assertEquals(Color.RED, sheet.requireView().findViewById<TextView>(message).currentTextColor)
            assertEquals(Color.GREEN, sheet.requireView().findViewById<Button>(R.id.ok_button).currentTextColor)
            screen.clickInSheet(sheet, R.id.ok_button)
        }

        assertNull(screen.shownSheet(activity))
        // Only after the last OK is the single image uploaded with UPLOAD_TYPE, and the counter
        // keeps its value of 5.
        assertEquals(UploadDocumentsService.UPLOAD_TYPE, screen.startedService()!!.getIntExtra(UploadDocumentsService.START_TYPE_K, -1))
        assertEquals(listOf("capture_0.jpg"), files())
        assertEquals(5, Preferences(screen.app).galleryCounter)
    }

    @Test
    fun withSubmittingDisallowedOnlyTryAgainIsOfferedAndTheCounterDropsByTheImages() {
        val disallowed: TortavikLensSettings.() -> Unit = {
            allowSubmitUndetectedDocsIsOn = false
            allowSubmitLowQualityDocsIsOn = false
        }
        for (warning in listOf(glare, noDocument, imageSize)) {
            val name = warning.sheet.simpleName
            // With both allow flags off, the OK button is expected to be GONE, so try again is the
            // only choice left.
            val sheet = screen.shownSheet(submitWith(warning, disallowed))!!
            assertEquals(name, View.GONE, sheet.requireView().findViewById<Button>(R.id.ok_button).visibility)
            // The document sheets cannot be dismissed without choosing.
            assertEquals(name, warning == imageSize, sheet.isCancelable)
        }

        // Counter 2 with 3 images stored: try again takes all 3 off, with no lower bound.
        val activity = submitWith(noDocument, disallowed)
        // As in the first test, the counter is seeded after submit, so only try again changes it.
        Preferences(screen.app).apply { galleryCounter = 2; imagesCount = 3 }
        screen.clickInSheet(screen.shownSheet(activity)!!, R.id.try_again_button)
        assertEquals(-1, Preferences(screen.app).galleryCounter)
    }
}
