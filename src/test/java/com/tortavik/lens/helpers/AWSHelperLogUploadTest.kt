/*
 * Runs AWSHelper.uploadLogFile against AwsStandIn. setUp starts it on a fresh temporary directory,
 * installs it with a regions file and routes the accelerate endpoint to it, then configures
 * TortavikLens with fixed credentials; tearDown stops it, deletes the directory and restores
 * default settings. uploadLog returns whichever listener result arrives, created JSON or error
 * message, as a pair. The test uploads the same file twice, toggling refuseAccelerate between the
 * two.
 */
package com.tortavik.lens.helpers

import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.capture.idleUntil
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.aws.AwsStandIn

@RunWith(RobolectricTestRunner::class)
class AWSHelperLogUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var dir: File
    private lateinit var aws: AwsStandIn

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("aws-standin").toFile()
        // The built-in region of TortavikLensRegion, where a client uploads.
        aws = AwsStandIn(0, File(dir, "s3"), "us-west-2:YOUR_IDENTITY_POOL_ID")
        aws.install(File(dir, "regions.xml"))
        aws.routeAccelerateHere()
        TortavikLens.configure(app, TortavikLensCredentials().apply { username = "u"; apiKey = "k"; clientId = "c" },
            TortavikLensSettings())
    }

    @After
    fun tearDown() {
        aws.stop()
        dir.deleteRecursively()
        // TortavikLensHelper.settings is shared static state, reset here so later tests do not
        // inherit it.
        TortavikLensHelper.settings = TortavikLensSettings()
    }

    /** Uploads the log as the SDK does and returns what the listener got: the created JSON or the error. */
    private fun uploadLog(log: File): Pair<JSONObject?, String?> {
        var created: JSONObject? = null
        var error: String? = null
        AWSHelper(app, null).uploadLogFile(log, "d7", "c", "u", object : UploadDocumentListener {
            override fun closeService() {}
            override fun onErrorUploading(message: String) { error = message }
            override fun onSuccessUploaded(file: File, pathPrefix: String) {}
            override fun onDocumentUploaded(json: JSONObject) { created = json }
        })
        // Returns once either onDocumentUploaded or onErrorUploading has set its variable.
        idleUntil { created != null || error != null }
        return created to error
    }

    @Test
    fun logFileReachesTheLogBucketOnlyThroughTheAccelerateEndpoint() {
        val log = File(app.filesDir, "lens.log").apply { writeText("log line") }
        // The log client is accelerate-only with no fallback: while that endpoint refuses it the
        // upload is reported as failed and nothing is stored.
        aws.refuseAccelerate = true
        // The refused upload must yield no JSON and exactly this message, and nothing may be
        // stored.
        assertEquals(null to "file not exist uploadLogFile failed", uploadLog(log))
        assertEquals(emptyList<String>(), aws.objects())

        aws.refuseAccelerate = false
        val (created, error) = uploadLog(log)
        assertNull(error)
        assertEquals("d7", created!!.getString("document_id"))
        assertEquals("log line", String(aws.read("logs-tortavik-com-us-west-2", "documents/d7/lens.log")!!))
    }
}
