/*
 * Robolectric tests that start UploadDocumentsService with the intents the SDK builds, against a
 * local HTTP API server and an S3 server whose data lives in a temporary directory. Each test
 * checks what an upload leaves behind: the packages the API recorded, the objects in the bucket,
 * the events broadcast to the host, and the record in the upload queue. Pages are captured through
 * SessionHelper and SaveBitmapTaskHelper, as the capture screen does. start runs the service, and
 * idleUntil waits for the asynchronous work to finish. setUp configures credentials only after the
 * API server exists, because its url is part of them. tearDown destroys services before stopping
 * the servers and then resets the global settings and the session.
 */
package com.tortavik.lens.service

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.location.LocationManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.PackageUploadEvent
import com.tortavik.lens.helpers.PackageUploadEvent.UploadEventType
import com.tortavik.lens.helpers.SaveBitmapTaskHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.TortavikLensSettings.ExtractionEngine
import com.tortavik.lens.helpers.models.DocumentUploadModel
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.android.controller.ServiceController
import standin.api.TortavikApiStandIn
import standin.aws.AwsStandIn

/** The upload service as the SDK starts it, against the API and S3 stand-ins of stubs/standin. */
@RunWith(RobolectricTestRunner::class)
class UploadDocumentsServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the S3 data and the regions file, and is deleted in tearDown.
     */
    private lateinit var dir: File
    /**
     * A var, because the storage-failure test stops this server and starts a new one on the same
     * port.
     */
    private lateinit var aws: AwsStandIn
    private lateinit var api: TortavikApiStandIn
    /**
     * Every controller that is still alive, so tearDown can destroy it. start drops the ones whose
     * service stopped itself.
     */
    private val services = mutableListOf<ServiceController<UploadDocumentsService>>()
    /**
     * A getter, so each read sees whatever upload queue the helper holds at that moment.
     */
    private val queue get() = TortavikLensHelper.uploadingProcessHelper

    /** What the host receives from the service. */
    private val events = CopyOnWriteArrayList<PackageUploadEvent>()
    /**
     * Collects every event from the local broadcast. The copy-on-write list lets lookups iterate
     * over the events while the receiver appends to them.
     */
    private val host = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            @Suppress("DEPRECATION")
            events += intent.getSerializableExtra(UploadDocumentsService.EVENT) as PackageUploadEvent
        }
    }

    @Before
    fun setUp() {
        // Each test starts without this database, so no upload records from an earlier test
        // remain.
        app.deleteDatabase("lens-database")
        dir = Files.createTempDirectory("upload-service").toFile()
        aws = AwsStandIn(0, File(dir, "s3"), POOL).apply { install(File(dir, "regions.xml")); routeAccelerateHere() }
        // The server accepts only client "c", user "u" and key "k". configure("k") matches these,
        // and configure("wrong") makes the server refuse the requests.
        api = TortavikApiStandIn(0, "c", "u", "k", null)
        configure("k")
        LocalBroadcastManager.getInstance(app).registerReceiver(host, IntentFilter(UploadDocumentsService.ACTION_BROADCAST_SERVICE))
    }

    @After
    fun tearDown() {
        // Services are destroyed first, while the servers are still up and the receiver is still
        // registered.
        services.forEach { it.destroy() }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(host)
        api.stop()
        aws.stop()
        dir.deleteRecursively()
        TortavikLensHelper.settings = TortavikLensSettings()
        // Drops the capture session that capture() started.
        SessionHelper.dropSession()
    }

    /**
     * The url points the SDK at the local API server. The username and client id are the ones the
     * server checks.
     */
    private fun configure(apiKey: String) = TortavikLens.configure(
        app,
        TortavikLensCredentials().apply { username = "u"; this.apiKey = apiKey; clientId = "c"; url = api.url() },
        TortavikLensSettings()
    )

    /** A white page, with a QR code of [qr] when given. */
    private fun page(qr: String? = null): Bitmap {
        // A 400×400 white page.
        val pixels = IntArray(400 * 400) { Color.WHITE }
        // The 360×360 QR code is drawn at an offset of 20, which leaves a 20-pixel white margin on
        // every side (20 + 360 + 20 = 400).
        qr?.let { MultiFormatWriter().encode(it, BarcodeFormat.QR_CODE, 360, 360) }?.let { matrix ->
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                // Row-major index: pixel (x, y) of the code goes to row 20 + y, column 20 + x of
                // the page.
                if (matrix.get(x, y)) pixels[(20 + y) * 400 + 20 + x] = Color.BLACK
            }
        }
        return Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888)
    }

    /** As the capture screen does: a new session, each page saved as a JPEG in filesDir and added to it. */
    private fun capture(vararg pages: Bitmap, type: String = "receipt"): DocumentUploadModel {
        SessionHelper.startNewSession()
        // Each bitmap is saved to a file, and the result of saving is added to the session.
        pages.forEach { SessionHelper.addToSession(SaveBitmapTaskHelper(app, it).doInBackground()) }
        // The session's first document, with its type set, is what the upload intents are built
        // from.
        return SessionHelper.getSessionDocuments()!!.first().also { it.documentType = type }
    }

    /**
     * createUploadIntent takes an ArrayList, so the document's files are copied into one.
     */
    private fun uploadIntent(doc: DocumentUploadModel) =
        UploadDocumentsService.createUploadIntent(app, doc.sessionId!!, ArrayList(doc.files), doc.documentType)

    /** Starts the service as the system does, first destroying those that stopped themselves. */
    private fun start(intent: Intent): UploadDocumentsService {
        // Services that called stopSelf are destroyed and forgotten before the new start, so
        // services only ever holds live controllers.
        services.removeAll { controller -> stopped(controller.get()).also { if (it) controller.destroy() } }
        // Start flags 0 and start id 1. Later commands to the same service pass ids 2 and 3
        // themselves.
        val controller = Robolectric.buildService(UploadDocumentsService::class.java, intent).create().startCommand(0, 1)
        services += controller
        return controller.get()
    }

    private fun stopped(service: UploadDocumentsService) = shadowOf(service).isStoppedBySelf
    /**
     * The latest event of that type for the upload, or null if there is none yet.
     */
    private fun event(id: String, type: UploadEventType) = events.lastOrNull { it.uploadId == id && it.eventType == type }
    private fun succeeded(id: String) = event(id, UploadEventType.SUCCESS)
    /**
     * The same name is used for the bucket key under documents/ and for the local zip in external
     * files.
     */
    private fun zipName(id: String) = "u_tortavik_pckupl_$id.zip"

    /**
     * If the wait times out, the message lists every request both servers received, to show how
     * far the upload got.
     */
    private fun idleUntil(what: String, done: () -> Boolean) =
        com.tortavik.lens.camera.capture.idleUntil({ "$what timed out; API ${api.requests()}; S3 ${aws.requests()}" }, done)

    @Test
    fun cloudUploadPutsTheZipInTheBucketAndTellsTheApiBeforeAndAfter() {
        val doc = capture(page(), page())
        val id = doc.sessionId!!
        // The page files are copied before the upload, so they can be compared with the file_name
        // in each zip entry.
        val pages = doc.files.toList()
        val service = start(uploadIntent(doc))
        // Both conditions are awaited, so nothing is asserted while the service is still cleaning
        // up.
        idleUntil("cloud upload") { succeeded(id) != null && stopped(service) }

        val pkg = api.packages()[id]!!
        assertEquals("uploaded", pkg.getString("status"))
        assertEquals(BUCKET, pkg.getString("bucket"))
        assertEquals("documents/${zipName(id)}", pkg.getString("package_path"))
        val told = api.requests()
        // "in 0 until" also fails when the announcement is missing, because indexOf then gives -1.
        assertTrue(told.toString(), told.indexOf("POST /packages") in 0 until told.indexOf("POST /packages/$id/uploaded"))
        // The success event carries the numeric id the API assigned to the package.
        assertEquals(pkg.getInt("id"), succeeded(id)!!.receiptId)
        assertEquals(listOf("$BUCKET/documents/${zipName(id)}"), aws.objects())
        // One JSON file per page, in the order the pages were taken.
        val entries = ZipInputStream(aws.read(BUCKET, "documents/${zipName(id)}")!!.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to String(zip.readBytes()) }
        }
        assertEquals(listOf("${id}_0.json", "${id}_1.json"), entries.keys.toList())
        assertEquals(pages, entries.values.map { JSONObject(it).getString("file_name") })
        // A successful upload leaves no record in the queue.
        assertNull(queue.getProcessData(id))
        assertFalse(File(app.getExternalFilesDir(null), zipName(id)).exists())
    }

    @Test
    fun refusedAccelerateUploadFallsBackToTheRegionalEndpointAfterTheThirdError() {
        // Uploads to the accelerated endpoint are refused here.
        aws.refuseAccelerate = true
        val doc = capture(page())
        val id = doc.sessionId!!
        val service = start(uploadIntent(doc))
        idleUntil("fallback") { succeeded(id) != null && stopped(service) }
        // Exactly three PUTs of the key reach the storage server, and a single object ends up
        // stored.
        assertEquals(3, aws.requests().count { it == "PUT /documents/${zipName(id)}" })
        assertEquals(listOf("$BUCKET/documents/${zipName(id)}"), aws.objects())
    }

    @Test
    fun onDeviceEnginesReportReadyAndTheirOwnResultWithoutStorage() {
        // Uploads are read on the device, so the success event carries the result itself.
        TortavikLensHelper.settings.dataExtractionEngine = ExtractionEngine.TortavikInApp
        TortavikLensHelper.settings.barcodeExtractionIsOn = true
        // Two codes in a row check that the second upload reports its own code and not the first
        // one's.
        for (code in listOf("INV-2024-0815", "INV-2024-0816")) {
            val scan = capture(page(code), type = "barcodes")
            val scanId = scan.sessionId!!
            val first = start(uploadIntent(scan))
            idleUntil("in-app upload") { succeeded(scanId) != null && api.packages()[scanId] != null && stopped(first) }
            val read = JSONArray(succeeded(scanId)!!.response)
            // Only the value encoded in the page's QR code comes back.
            assertEquals(listOf(code), List(read.length()) { read.getJSONObject(it).getString("value") })
            assertEquals("ready", api.packages()[scanId]!!.getString("status"))
            assertEquals("mobile", api.packages()[scanId]!!.getString("extraction_engine"))
        }

        TortavikLensHelper.settings.dataExtractionEngine = ExtractionEngine.None
        val plain = capture(page())
        val plainId = plain.sessionId!!
        val second = start(uploadIntent(plain))
        idleUntil("upload with no engine") { succeeded(plainId) != null && api.packages()[plainId] != null && stopped(second) }
        // With no engine, the success event carries an empty response.
        assertEquals("", succeeded(plainId)!!.response)
        assertEquals("none", api.packages()[plainId]!!.getString("extraction_engine"))
        // Neither the on-device uploads nor the one without an engine put anything in the bucket.
        assertEquals(emptyList<String>(), aws.objects())
        assertFalse(File(app.getExternalFilesDir(null), zipName(plainId)).exists())
    }

    @Test
    fun pdfIsSentToTheApi() {
        // The PDF text is ASCII, so writeText stores exactly the bytes built in PDF.
        val pdf = File(app.filesDir, "scan.pdf").apply { writeText(PDF) }
        val id = "pdf0000000000001"
        val service = start(UploadDocumentsService.createUploadIntent(app, id, arrayListOf(pdf.absolutePath), "receipt", isPDF = true))
        idleUntil("PDF upload") { succeeded(id) != null && stopped(service) }

        assertArrayEquals(pdf.readBytes(), api.pdfs()[id])
        // The name comes from the file_name query parameter that the service sends with the PDF.
        assertEquals("image0.pdf", api.packages()[id]!!.getString("file_name"))
        assertEquals(api.packages()[id]!!.getInt("id"), succeeded(id)!!.receiptId)
        assertEquals(emptyList<String>(), aws.objects())

        // With no engine the PDF is not sent; an image upload in flight (waiting for a location
        // fix) keeps the service running.
        TortavikLensHelper.settings.dataExtractionEngine = ExtractionEngine.None
        TortavikLensHelper.settings.locationServicesIsOn = true
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Location is on, permission is granted and GPS is enabled, so the image upload waits for
        // a location fix that never comes.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val doc = capture(page())
        val busy = start(uploadIntent(doc))
        // The NEW event shows that the image upload is being tracked before the PDF arrives.
        idleUntil("upload tracked") { event(doc.sessionId!!, UploadEventType.NEW) != null }
        val unsent = "pdf0000000000002"
        // The command goes to the running service directly, with start id 2, as a second start
        // would.
        busy.onStartCommand(UploadDocumentsService.createUploadIntent(app, unsent, arrayListOf(pdf.absolutePath), "receipt", isPDF = true), 0, 2)
        // A success event is still broadcast for the PDF, although it is never sent.
        idleUntil("PDF with no engine") { succeeded(unsent) != null }
        // The pending image upload keeps the service running.
        assertFalse(stopped(busy))
        assertNull(api.pdfs()[unsent])
    }

    @Test
    fun uploadsFailedWhileStorageIsDownAreRetriedOneByOneAndAll() {
        // Remembered so that the restarted storage server listens where the first one did.
        val port = aws.port()
        // Storage is down before any upload starts, so all three uploads fail.
        aws.stop()
        val docs = List(3) { capture(page()) }
        val ids = docs.map { it.sessionId!! }
        val service = start(uploadIntent(docs[0]))
        // The other two documents go to the same service with start ids 2 and 3.
        docs.drop(1).forEachIndexed { i, doc -> service.onStartCommand(uploadIntent(doc), 0, i + 2) }
        idleUntil("failed uploads") { ids.all { event(it, UploadEventType.ERROR) != null } && stopped(service) }
        // A storage failure keeps each record in the queue, marked as failed.
        assertTrue(ids.all { queue.getProcessData(it)!!.isFailed })

        aws = AwsStandIn(port, File(dir, "s3"), POOL).apply { install(File(dir, "regions.xml")); routeAccelerateHere() }
        // Retrying one upload leaves the other two failed.
        val retry = start(UploadDocumentsService.createRetryIntent(app, ids[0]))
        idleUntil("retry") { succeeded(ids[0]) != null && stopped(retry) }
        assertTrue(ids.drop(1).all { queue.getProcessData(it)!!.isFailed })

        val retryAll = start(UploadDocumentsService.createRetryAllIntent(app))
        idleUntil("retry all") { ids.all { succeeded(it) != null } && stopped(retryAll) }
        // The expected keys are sorted to match the order aws.objects() returns them in.
        assertEquals(ids.map { "$BUCKET/documents/${zipName(it)}" }.sorted(), aws.objects())
        // Each upload id is matched with the id the API gave its package.
        assertEquals(ids.map { api.packages()[it]!!.getInt("id") }, ids.map { succeeded(it)!!.receiptId })
    }

    @Test
    fun attachmentGoesUnderItsReceiptAndIsRecorded() {
        val doc = capture(page())
        val name = doc.files[0]
        // The files are attached under receipt id 4711.
        start(UploadDocumentsService.createAttachDocumentIntent(app, "4711", doc.files))
        val key = "documents/4711/$name"
        // Only the API's record is awaited; the service stopping is not.
        idleUntil("attachment") { api.attachments().containsKey(key) }

        // The stored object holds exactly the bytes of the saved page.
        assertArrayEquals(FilesHelper.getFileByName(app, name).readBytes(), aws.read(BUCKET, key))
        assertEquals(BUCKET, api.attachments()[key]!!.getString("bucket"))
    }

    @Test
    fun multiUploadGivesEachDocumentItsOwnZipAndId() {
        // As the submit screen splits a session: one document per page, each with a new 16-character id.
        val docs = capture(page(), page()).files.map { file ->
            DocumentUploadModel(UUID.randomUUID().toString().replace("-", "").take(16)).apply { files = arrayListOf(file) }
        }
        val ids = docs.map { it.sessionId!! }
        val service = start(UploadDocumentsService.createMultiUploadIntent(app, ArrayList(docs)))
        idleUntil("multi-upload") { ids.all { succeeded(it) != null } && stopped(service) }

        assertEquals(ids.map { "$BUCKET/documents/${zipName(it)}" }.sorted(), aws.objects())
        val receiptIds = ids.map { succeeded(it)!!.receiptId }
        assertEquals(ids.map { api.packages()[it]!!.getInt("id") }, receiptIds)
        // The two documents were given different receipt ids.
        assertEquals(2, receiptIds.toSet().size)
    }

    @Test
    fun wrongApiKeyIsRefusedAndTheUploadFails() {
        // The API server now gets "apikey u:wrong", so it answers every request with 401.
        configure("wrong")
        val doc = capture(page())
        val id = doc.sessionId!!
        val service = start(uploadIntent(doc))
        idleUntil("refused upload") { event(id, UploadEventType.ERROR) != null && stopped(service) }

        val error = event(id, UploadEventType.ERROR)!!.error!!
        assertTrue(error, error.contains("401"))
        assertTrue(queue.getProcessData(id)!!.isFailed)
        // The announcement was refused, so no package was recorded.
        assertTrue(api.packages().isEmpty())
    }

    @Test
    fun stopActionOfTheNotificationFailsEveryTrackedUpload() {
        // The service waits for a location fix before it builds the packages, so both stay in flight.
        TortavikLensHelper.settings.locationServicesIsOn = true
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val docs = List(2) { capture(page()) }
        val service = start(uploadIntent(docs[0]))
        service.onStartCommand(uploadIntent(docs[1]), 0, 2)
        idleUntil("uploads tracked") { docs.all { event(it.sessionId!!, UploadEventType.NEW) != null } }

        // The first action of the foreground notification is the stop action, and send fires its
        // PendingIntent.
        shadowOf(service).lastForegroundNotification.actions[0].actionIntent.send()
        idleUntil("stop") { stopped(service) }
        for (doc in docs) {
            assertEquals("Manual stop by user", event(doc.sessionId!!, UploadEventType.ERROR)?.error)
            // Unlike a storage failure, a manual stop removes the record from the queue.
            assertNull(queue.getProcessData(doc.sessionId!!))
        }
        // The service stopped before building the packages, so nothing was announced to the API.
        assertTrue(api.packages().isEmpty())
    }

    private companion object {
        /** The built-in region of TortavikLensRegion, where a client uploads. */
        const val POOL = "us-west-2:YOUR_IDENTITY_POOL_ID"
        /**
         * Every key the tests check is in this bucket.
         */
        const val BUCKET = "tortavik-uploads-us-west-2"

        /** One empty page. */
        val PDF = buildString {
            // The header is 9 characters long, so object 1 starts at offset 9.
            append("%PDF-1.4\n")
            // Each object records the text length before it is appended, which is its byte offset
            // because the text is ASCII.
            val offsets = listOf("/Type /Catalog /Pages 2 0 R", "/Type /Pages /Kids [3 0 R] /Count 1",
                "/Type /Page /Parent 2 0 R /MediaBox [0 0 200 200]")
                .mapIndexed { i, body -> length.also { append("${i + 1} 0 obj\n<< $body >>\nendobj\n") } }
            // The offset of the cross-reference table, written after startxref.
            val xref = length
            // Four entries: entry 0 is the free object with generation 65535, followed by the
            // three objects.
            append("xref\n0 4\n0000000000 65535 f \n")
            // Offsets are zero-padded to 10 digits, so offset 9 is written as 0000000009.
            offsets.forEach { append(String.format("%010d 00000 n \n", it)) }
            // /Size 4 counts the free entry as well.
            append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        }
    }
}
