/*
 * Checks how TortavikLens.configure spreads the host's credentials, settings and update delegate
 * into shared helpers. Each test configures the SDK, then reads back what HeaderHelper,
 * TortavikLensHelper and ExportLogsHelper report. That configuration is static state that outlasts
 * a test, so tearDown resets it after each one, and every test configures before it reads.
 */
package com.tortavik.lens

import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.TortavikLensSettings.ExtractionEngine
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TortavikLensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Username, key and client id are fixed and the url is left to the caller; the tests that omit
     * it expect HeaderHelper's default base URL.
     */
    private fun credentials(url: String = "") = TortavikLensCredentials().apply {
        username = "u"; apiKey = "k"; clientId = "c"; this.url = url
    }

    @After
    fun tearDown() {
        // Reconfigures with fresh credentials and settings and no delegate. The helper's settings
        // are also replaced directly, because the log test sets TortavikLensHelper.settings
        // without calling configure.
        TortavikLens.configure(app, credentials(), TortavikLensSettings())
        TortavikLensHelper.settings = TortavikLensSettings()
    }

    @Test
    fun configuredHostReceivesLensUpdatesAndRequestsCarryItsCredentials() {
        val updates = mutableListOf<JSONObject>()
        val settings = TortavikLensSettings()
        TortavikLens.configure(app, credentials(), settings) { updates.add(it) }

        TortavikLens.delegateLensUpdate(JSONObject().put("status", "update").put("msg", "submit_without_close"))

        // The delegate must have received exactly this one update, with its status and message
        // unchanged.
        assertEquals(listOf("update/submit_without_close"), updates.map { it.getString("status") + "/" + it.getString("msg") })
        // This checks the same instance, not an equal copy, so changes made to the settings object
        // after configure reach the helpers.
        assertSame(settings, TortavikLensHelper.getSettings())
        assertEquals(
            mapOf("CLIENT-ID" to "c", "AUTHORIZATION" to "apikey u:k", "Accept" to "application/json"),
            HeaderHelper.getHeaders()
        )
        assertEquals("https://api.tortavik.example", HeaderHelper.getUrl(settings))
        assertEquals("u@mail.example", TortavikLensHelper.getEmail())
        assertTrue(TortavikLensHelper.isUploadingProcessHelperInitialized())
    }

    @Test
    fun credentialsUrlReplacesTheBaseUrlAndAPartnerTokenReplacesTheApiKey() {
        val settings = TortavikLensSettings().apply { jsonWebToken = "jwt" }
        TortavikLens.configure(app, credentials(url = "https://eu.example/api/"), settings)

        assertEquals("https://eu.example/api", HeaderHelper.getUrl(settings))
        assertTrue(HeaderHelper.isPartner())
        // With a JSON web token set, AUTHORIZATION becomes a Bearer token instead of the apikey
        // form, while CLIENT-ID still comes from the credentials.
        assertEquals("Bearer jwt", HeaderHelper.getHeaders()["AUTHORIZATION"])
        assertEquals("c", HeaderHelper.getHeaders()["CLIENT-ID"])
    }

    @Test
    fun configuringAgainWithoutADelegateDropsTheUpdates() {
        val updates = mutableListOf<JSONObject>()
        TortavikLens.configure(app, credentials(), TortavikLensSettings()) { updates.add(it) }
        // The second configure passes no delegate, so it must replace the first delegate rather
        // than keep it.
        TortavikLens.configure(app, credentials(), TortavikLensSettings())

        TortavikLens.delegateLensUpdate(JSONObject().put("status", "start"))

        assertTrue(updates.isEmpty())
    }

    @Test
    fun theLogFileIsWrittenOnlyWhileSaveLogsIsOn() {
        // Deletes any log left from an earlier run, so the exists check below shows that nothing
        // was written while saving was off.
        val log = File(app.filesDir, "lens-log.txt").apply { delete() }
        TortavikLensHelper.settings = TortavikLensSettings().apply { saveLogsIsOn = false }
        ExportLogsHelper.appendLog("off", app)
        assertFalse(log.exists())

        // Flips the flag on the same settings object without reconfiguring, so appendLog must read
        // the setting at each call. Only the end of the line is checked, since what comes before
        // the message is not fixed here.
        TortavikLensHelper.settings.saveLogsIsOn = true
        ExportLogsHelper.appendLog("on", app)
        assertTrue(log.readText().endsWith(" on\n"))
    }

    @Test
    fun creditCardModeForcesTheInAppEngineOnlyWhenCreditCardIsTheFirstType() {
        // The %s takes the document types. Engine api and auto light on are the parsed values that
        // the credit-card case must override.
        val json = """{"dataExtractionEngine":"api","autoLightDetectionIsOn":true,"documentTypes":[%s]}"""
        val card = TortavikLensSettings().initWithJsonObject(JSONObject(json.format("\"credit_card\",\"receipt\"")))
        TortavikLens.configure(app, credentials(), card)
        assertEquals(ExtractionEngine.TortavikInApp, card.dataExtractionEngine)
        assertFalse(card.autoLightDetectionIsOn)
        assertEquals("mobile", TortavikLensHelper.getDataExtractionEngineName())

        // The same JSON with the order reversed: with credit_card second, the settings stay as
        // parsed.
        val receipt = TortavikLensSettings().initWithJsonObject(JSONObject(json.format("\"receipt\",\"credit_card\"")))
        TortavikLens.configure(app, credentials(), receipt)
        assertEquals(ExtractionEngine.TortavikCloudAPI, receipt.dataExtractionEngine)
        assertTrue(receipt.autoLightDetectionIsOn)
        assertEquals("api", TortavikLensHelper.getDataExtractionEngineName())
    }
}
