/*
 * Tests TortavikLensSettings.initWithJsonObject, which fills a settings object from JSON, and
 * toJSONObject, which writes it back; read() parses a string into a fresh instance. Keys are
 * accepted in camelCase and in snake_case. When both are present the camelCase key decides, even
 * when its value has the wrong type and so leaves the default. A capitalised Receipt still reads
 * as RECEIPT, and an unknown default selected type falls back to OTHER. Engine names are
 * case-sensitive: Mobile reads as TortavikCloudAPI.
 */
package com.tortavik.lens.helpers

import com.tortavik.lens.helpers.TortavikLensSettings.ExtractionEngine
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TortavikLensSettingsTest {

    /**
     * initWithJsonObject returns the instance it filled, so read() yields the settings directly.
     */
    private fun read(json: String) = TortavikLensSettings().initWithJsonObject(JSONObject(json))

    @Test
    fun settingsReadFromJsonAreWrittenBackAndReadAgain() {
        val settings = read(
            """{"autoCaptureIsOn":true,"autoCaptureFrameConfidence":7,"documentTypes":["check","long_receipt"],
               "dataExtractionEngine":"mobile","emailCCDomain":"d.example","tags":["t1","t2"],"webhookIsOn":true,
               "submitWithoutClose":true}"""
        )
        // The settings are written back and then read again by a fresh instance; the loop below
        // checks the original and the reread copy alike.
        val written = settings.toJSONObject()
        val again = TortavikLensSettings().initWithJsonObject(written)

        assertEquals(JSONArray(listOf("check", "long_receipt")).toString(), written.getJSONArray("documentTypes").toString())
        // TortavikInApp is written under the same JSON name it was read from, mobile.
        assertEquals("mobile", written.getString("dataExtractionEngine"))
        for (s in listOf(settings, again)) {
            assertTrue(s.autoCaptureIsOn)
            assertEquals(7, s.autoCaptureFrameConfidence)
            assertEquals(arrayListOf(DocumentType.CHECK, DocumentType.LONG_RECEIPT), s.documentTypes)
            assertEquals(ExtractionEngine.TortavikInApp, s.dataExtractionEngine)
            assertEquals("d.example", s.emailCCDomain)
            assertEquals(arrayListOf("t1", "t2"), s.tags)
            assertTrue(s.webhookIsOn)
            assertTrue(s.submitWithoutClose)
        }
    }

    @Test
    fun everyPartOfTheReadingChainTakesItsSnakeCaseKeys() {
        // One key from each of the nine reading parts, all away from their defaults.
        val s = read(
            """{"compute_is_on":false,"close_camera_on_submit":false,"document_types":["w9"],
               "email_cc_domain":"snake.example","more_menu_is_on":false,"submit_without_close":true,
               "zoom_is_on":false,"webhook_is_on":true,"device_user_uuid":"uuid-1"}"""
        )
        assertFalse(s.computeIsOn)
        assertFalse(s.closeCameraOnSubmit)
        assertEquals(arrayListOf(DocumentType.W9), s.documentTypes)
        assertEquals("snake.example", s.emailCCDomain)
        assertFalse(s.moreMenuIsOn)
        assertTrue(s.submitWithoutClose)
        assertFalse(s.zoomIsOn)
        assertTrue(s.webhookIsOn)
        assertEquals("uuid-1", s.deviceUserUuid)
    }

    @Test
    fun camelCaseKeyWinsAndAValueOfTheWrongTypeKeepsTheDefault() {
        val s = read(
            """{"autoCaptureFrameConfidence":7,"auto_capture_frame_confidence":3,
               "zoomIsOn":true,"zoom_is_on":false,
               "computeIsOn":"maybe","compute_is_on":false,
               "submitButtonCornerRadius":"round","accent_color":"#123456"}"""
        )
        assertEquals(7, s.autoCaptureFrameConfidence)
        assertTrue(s.zoomIsOn)
        // maybe is not a boolean, so the default true stays, and the snake_case false is not used
        // as a fallback.
        assertTrue(s.computeIsOn)
        // A string where a number is expected leaves the default 30.
        assertEquals(30, s.submitButtonCornerRadius)
        assertEquals("#123456", s.accentColor)
    }

    @Test
    fun documentTypesAndTheDefaultSelectedTypeFallBackForUnknownNames() {
        val s = read("""{"documentTypes":["long_receipt","Receipt","credit_card"],"defaultSelectedDocumentType":"nonsense"}""")
        // The order of the list is kept, and the capitalised Receipt still maps to RECEIPT.
        assertEquals(arrayListOf(DocumentType.LONG_RECEIPT, DocumentType.RECEIPT, DocumentType.CREDIT_CARD), s.documentTypes)
        assertEquals(DocumentType.OTHER, s.defaultSelectedDocumentType)

        assertEquals(DocumentType.CHECK, read("""{"default_selected_document_type":"check"}""").defaultSelectedDocumentType)
        // A missing list gives [OTHER], an explicitly empty list stays empty, and a missing
        // default selection stays null.
        assertEquals(arrayListOf(DocumentType.OTHER), read("{}").documentTypes)
        assertEquals(arrayListOf<DocumentType>(), read("""{"documentTypes":[]}""").documentTypes)
        assertNull(read("{}").defaultSelectedDocumentType)
    }

    @Test
    fun extractionEngineNamesMapBothWays() {
        // JSON name read -> engine -> name written back
        val cases = listOf(
            Triple("api", ExtractionEngine.TortavikCloudAPI, "api"),
            Triple("mobile", ExtractionEngine.TortavikInApp, "mobile"),
            Triple("none", ExtractionEngine.None, "none"),
            Triple("Mobile", ExtractionEngine.TortavikCloudAPI, "api")
        )
        for ((name, engine, written) in cases) {
            val s = read("""{"data_extraction_engine":"$name"}""")
            // Mobile differs from mobile only by case, yet it reads as TortavikCloudAPI and is
            // written back as api.
            assertEquals(name, engine, s.dataExtractionEngine)
            assertEquals(name, written, s.toJSONObject().getString("dataExtractionEngine"))
        }
        assertEquals(ExtractionEngine.TortavikCloudAPI, read("{}").dataExtractionEngine)
    }
}
