/*
 * Robolectric tests of DocumentParams.getParams, which builds the JSON body for a document upload:
 * the keys each document kind gets, how settings flags and auto-tags turn into fields, and how the
 * upload time in milliseconds becomes seconds. Every call goes through the body helper, which
 * fixes the categories and the package path. TortavikLensHelper.settings is global and shared
 * between tests, so tearDown puts fresh settings back after each one.
 */
package com.tortavik.lens.helpers.models

import com.tortavik.lens.TortavikLens
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DocumentParamsTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Without this reset, the settings that the first test installs through configure would
        // reach later tests through body's default settings argument.
        TortavikLensHelper.settings = TortavikLensSettings()
    }

    /**
     * The settings default is read when body is called, not when the test class is built, so it
     * picks up whatever configure installed. A null millis or bucket is passed through, which lets
     * tests check that those fields are left out.
     */
    private fun body(
        type: String,
        settings: TortavikLensSettings = TortavikLensHelper.settings,
        bucket: String? = "bucket-1",
        millis: Long? = null,
        template: String? = null
    ): JSONObject = DocumentParams.getParams(
        arrayListOf("food"), "folder/pkg.zip", type, bucket, settings, Preferences(app), template, millis
    )

    /**
     * Collects the names from the keys() iterator into a set, so a whole key set can be compared
     * without regard to order.
     */
    private fun JSONObject.keySet() = keys().asSequence().toSet()

    @Test
    fun receiptBodyCarriesTheConfiguredFlagsTagsAndUploadTime() {
        // Every flag is switched on, so each one's effect on the body can be seen in a single
        // test.
        val settings = TortavikLensSettings().initWithJsonObject(
            JSONObject(
                """{"tags":["t1"],"webhookIsOn":true,"boundingBoxesIsOn":true,"autoDeleteAfterProcessing":true,
                   "autoTagDeviceId":true,"autoTagLensVersion":true,"autoTagPlatform":true}"""
            )
        )
        // body is called below without settings, so it uses TortavikLensHelper.settings as
        // configure leaves it.
        TortavikLens.configure(app, TortavikLensCredentials(), settings)

        val json = body("receipt", millis = 1500)

        assertEquals("folder/pkg.zip", json.getString("package_path"))
        assertEquals("bucket-1", json.getString("bucket"))
        assertEquals(true, json.getBoolean("auto_delete"))
        assertEquals("receipt", json.getString("document_type"))
        assertEquals(true, json.getBoolean("bounding_boxes"))
        assertEquals(true, json.getBoolean("compute"))
        assertEquals(true, json.getBoolean("async"))
        assertEquals(JSONArray(listOf("food")).toString(), json.getJSONArray("categories").toString())
        // A new Preferences on the same app reads the uuid that the device_id auto-tag used.
        val uuid = Preferences(app).getUuid()
        // The user's tags come first, followed by the device, version and platform tags, in that
        // order.
        assertEquals(
            JSONArray(listOf("t1", "device_id:$uuid", "lens_version:2.0.0.5", "platform:android")).toString(),
            json.getJSONArray("tags").toString()
        )
        // 1500 ms / 1000 gives 1.5 s. The delta allows for floating-point rounding.
        assertEquals(1.5, json.getJSONObject("device_data").getJSONObject("meta").getDouble("upload_time_s"), 1e-6)
    }

    @Test
    fun eachDocumentKindGetsItsOwnBody() {
        val settings = TortavikLensSettings().apply { tags = arrayListOf("t1"); webhookIsOn = true }
        val otherKinds = setOf(
            DocumentType.BUSINESS_CARD, DocumentType.CHECK, DocumentType.W2, DocumentType.W9,
            DocumentType.BANK_STATEMENTS, DocumentType.INSURANCE_CARD, DocumentType.PASSPORT,
            DocumentType.DRIVER_LICENSE, DocumentType.NUTRITION_FACTS, DocumentType.SHIPPING_LABEL,
            DocumentType.ANY_DOCUMENT
        )
        // Every enum value is looped over, so a newly added kind falls into the else branch and
        // must produce a plain receipt body unless it is listed above.
        for (type in DocumentType.values()) {
            val json = body(type.value, settings, millis = 1500, template = "tpl")
            when (type) {
                in otherKinds -> {
                    // Template kinds get nothing but these four keys. The kind's name is the
                    // assertion message, so a failure shows which kind broke.
                    assertEquals(type.name, setOf("template_name", "package_path", "bucket", "auto_delete"), json.keySet())
                    assertEquals("tpl", json.getString("template_name"))
                }
                DocumentType.RECEIPT, DocumentType.LONG_RECEIPT -> {
                    assertEquals(type.name, type.value, json.getString("document_type"))
                    assertEquals(type.name, "[\"t1\"]", json.getJSONArray("tags").toString())
                    assertEquals(type.name, true, json.getBoolean("async"))
                }
                else -> {
                    // Credit card, bill, barcodes, code, other: a receipt body without user tags or async.
                    assertEquals(type.name, type.value, json.getString("document_type"))
                    assertFalse(type.name, json.has("tags"))
                    assertEquals(type.name, false, json.getBoolean("async"))
                    assertFalse(type.name, json.has("template_name"))
                }
            }
        }
        // A type string that is in no enum is still sent as document_type, without tags.
        val unknown = body("postcard", settings)
        assertEquals("postcard", unknown.getString("document_type"))
        assertFalse(unknown.has("tags"))
        // A template kind with no template leaves template_name out entirely.
        assertFalse(body("check", settings, template = null).has("template_name"))
    }

    @Test
    fun uploadTimeIsClampedAndMissingValuesAreLeftOut() {
        fun seconds(millis: Long) =
            body("receipt", millis = millis).getJSONObject("device_data").getJSONObject("meta").getDouble("upload_time_s")
        // 0 ms is raised to 1 ms, which gives 0.001 s.
        assertEquals(0.001, seconds(0), 1e-6)
        // 400 000 ms is 400 s, which is capped at 300 s.
        assertEquals(300.0, seconds(400_000), 1e-6)

        val bare = DocumentParams.getParams(null, "p", "receipt", null, TortavikLensSettings(), Preferences(app), null, null)
        assertFalse(bare.has("bucket"))
        assertFalse(bare.has("device_data"))
        assertFalse(bare.has("tags"))
        // Null categories become an empty array rather than being left out.
        assertEquals("[]", bare.getJSONArray("categories").toString())
    }
}
