package com.tortavik.lens.helpers

import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.capture.idleUntil
import com.tortavik.lens.helpers.preferences.Preferences
import java.io.File
import java.nio.file.Files
import org.json.JSONArray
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
    private val pool = "us-west-2:6f1c2a9e-0b7d-4c1e-9a55-3d2f8e4b7c10"
    private lateinit var dir: File
    private lateinit var aws: AwsStandIn

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("aws-standin").toFile()
        aws = AwsStandIn(0, File(dir, "s3"), pool)
        aws.install(File(dir, "regions.xml"))
        TortavikLens.configure(app, TortavikLensCredentials().apply { username = "u"; apiKey = "k"; clientId = "c" },
            TortavikLensSettings())
        Preferences(app).uploadRegionsJson = JSONObject().put("regions", JSONArray().put(JSONObject()
            .put("name", "oregon").put("bucket_region", "us-west-2").put("bucket", "docs").put("pool_id", pool)
            .put("folder", "uploads").put("lat", 45.0).put("lng", -120.0)
            .put("log_bucket", "logs").put("log_bucket_region", "us-west-2"))).toString()
    }

    @After
    fun tearDown() {
        aws.stop()
        dir.deleteRecursively()
        Preferences(app).uploadRegionsJson = null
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
        idleUntil { created != null || error != null }
        return created to error
    }

    @Test
    fun logFileReachesTheLogBucketOnlyThroughTheAccelerateEndpoint() {
        val log = File(app.filesDir, "lens.log").apply { writeText("log line") }
        // The log client is accelerate-only with no fallback: while that endpoint is unreachable the
        // upload is reported as failed and nothing is stored.
        assertEquals(null to "file not exist uploadLogFile failed", uploadLog(log))
        assertEquals(emptyList<String>(), aws.objects())

        aws.routeAccelerateHere()
        val (created, error) = uploadLog(log)
        assertNull(error)
        assertEquals("d7", created!!.getString("document_id"))
        assertEquals("log line", String(aws.read("logs", "uploads/d7/lens.log")!!))
    }
}
