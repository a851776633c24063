/*
 * Runs document uploads as an Android service: each start command is routed by its start-type
 * extra to a single upload, multi-upload, retry, retry-all or attach handler. An image upload
 * records its upload id against the command's start id, waits for a location, creates document
 * information, writes per-image JSON files (with optional barcode and OCR checks), zips them, and
 * then follows the configured extraction engine to upload or notify the server. Progress comes
 * back as PackageUploadEvent objects on EventBus, which onNewUploadEvent forwards as broadcasts
 * and uses to drop finished or failed uploads from startIds. stopIfIdle ends the foreground state
 * and the service once startIds is empty. onCreate must run first, because the stop receiver and
 * location helper used by every handler are created there; awsHelper is assigned only inside
 * location callbacks, ahead of the steps that read it.
 */
package com.tortavik.lens.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortavik.lens.cpp.detectors.ImageHelper
import com.tortavik.lens.cpp.detectors.cards.CardExtraction
import com.tortavik.lens.extrahelpers.barcode.BarcodeDetectorHolder
import com.tortavik.lens.extrahelpers.barcode.BarcodeResultHolder
import com.tortavik.lens.helpers.AWSHelper
import com.tortavik.lens.helpers.AnalyticsData
import com.tortavik.lens.helpers.AnalyticsTortavikHelper
import com.tortavik.lens.helpers.BitmapHelper
import com.tortavik.lens.helpers.BroadcastHelper
import com.tortavik.lens.helpers.DocumentHelper
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.HeaderHelper
import com.tortavik.lens.helpers.JsonFilesHelper
import com.tortavik.lens.helpers.JsonResponseHelper
import com.tortavik.lens.helpers.LocationHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.NetworkStatus
import com.tortavik.lens.helpers.NotificationHelper
import com.tortavik.lens.helpers.NotifyServerHelper
import com.tortavik.lens.helpers.PackageUploadEvent
import com.tortavik.lens.helpers.UploadDocumentListener
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.VolleyHelper
import com.tortavik.lens.helpers.ZipHelper
import com.tortavik.lens.helpers.models.DocumentInformation
import com.tortavik.lens.helpers.models.DocumentUploadModel
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

/**
 * A service that handles the uploading of documents.
 */
class UploadDocumentsService : Service(), UploadDocumentListener {
    companion object {
        const val METHOD_NAME = "POST"
        const val STATE = "Android (SDK)"
        const val SERVER_ERROR = "Server error: "
        const val IO_ZIP = "Image compression failed"
        const val IO_ZIP_CODE = "202"
        const val IO_MISSING = "Unable to find image file"
        const val IO_MISSING_CODE = "203"
        const val IO_MISSING_PACKAGE = "Unable to find all images in package"
        const val IO_MISSING_PACKAGE_CODE = "204"
        const val TAG_UPLOAD = "TRACK_UPLOAD"

        /**
         * Start-type values stored under START_TYPE_K, which onStartCommand dispatches on; -1 is
         * the default used when the extra cannot be read, so none of these values may be -1.
         */
        const val RETRY_TYPE = 1
        const val ATTACH_TYPE = 2
        const val UPLOAD_TYPE = 0
        const val RETRY_ALL = 3
        const val UPLOAD_MULTIPLE_TYPE = 4

        const val START_TYPE_K = "start_type"
        const val UPLOAD_ID_K = "upload_id"
        const val UPLOAD_FILES_K = "upload_files"
        const val AWS_KEY_RECEIPT_ID = "receiptId"
        const val CHANNEL_NAME = "tortavik_channel_notification"
        const val TAG = "UploadDocumentsService"
        const val ACTION_BROADCAST_SERVICE = "com.tortavik.veryfilens.broadcast"
        const val EVENT = "event"
        const val DOCUMENT_TYPE_K = "document_type_key"
        const val UPLOAD_DOCUMENTS = "upload_documents_key"
        const val IS_PDF_K = "is_pdf_key"

        /**
         * Builds an UPLOAD_TYPE command; the file list is stored as a Serializable ArrayList and
         * read back by handleUpload, and when isPDF is true only the first path is used.
         */
        fun createUploadIntent(
            context: Context,
            uploadId: String,
            files: ArrayList<String>,
            documentType: String,
            isPDF: Boolean = false
        ): Intent {
            ExportLogsHelper.appendLog("UploadDocumentsServices - files: ${files.size}", context)
            val intent = Intent(context, UploadDocumentsService::class.java)
            intent.putExtra(START_TYPE_K, UPLOAD_TYPE)
            intent.putExtra(UPLOAD_ID_K, uploadId)
            intent.putExtra(UPLOAD_FILES_K, files)
            intent.putExtra(DOCUMENT_TYPE_K, documentType)
            intent.putExtra(IS_PDF_K, isPDF)
            return intent
        }

        /**
         * A retry command carries only the upload id; the file list is recovered from the
         * uploading process helper in handleRetry.
         */
        fun createRetryIntent(context: Context, uploadId: String): Intent {
            val intent = Intent(context, UploadDocumentsService::class.java)
            intent.putExtra(START_TYPE_K, RETRY_TYPE)
            intent.putExtra(UPLOAD_ID_K, uploadId)
            return intent
        }

        /**
         * handleAttach reads the receipt id with a non-null cast, so this extra must always be
         * present for an attach command.
         */
        fun createAttachDocumentIntent(
            context: Context,
            receiptId: String,
            files: ArrayList<String>
        ): Intent {
            val intent = Intent(context, UploadDocumentsService::class.java)
            intent.putExtra(START_TYPE_K, ATTACH_TYPE)
            intent.putExtra(AWS_KEY_RECEIPT_ID, receiptId)
            intent.putExtra(UPLOAD_FILES_K, files)
            return intent
        }

        /**
         * Carries no extras besides the start type; retryFailedUploads takes its work from the
         * helper's process list.
         */
        fun createRetryAllIntent(
            context: Context
        ): Intent {
            val intent = Intent(context, UploadDocumentsService::class.java)
            intent.putExtra(START_TYPE_K, RETRY_ALL)
            return intent
        }

        /**
         * The documents travel as a Parcelable list; handleMultiUpload starts each one under the
         * single start id of this command.
         */
        fun createMultiUploadIntent(
            context: Context,
            documents: ArrayList<DocumentUploadModel>
        ): Intent {
            val intent = Intent(context, UploadDocumentsService::class.java)
            intent.putExtra(START_TYPE_K, UPLOAD_MULTIPLE_TYPE)
            intent.putExtra(UPLOAD_DOCUMENTS, documents)
            return intent
        }
    }

    /**
     * Maps each active upload id to the start id of the command that began it; several ids can
     * share one start id (multi-upload, retry-all), and the service counts as idle only when this
     * map is empty.
     */
    private val startIds = mutableMapOf<String, Int>()

    /**
     * Created in onCreate and handed to every notification built here; receiving it fails every
     * tracked upload and stops the service.
     */
    private lateinit var stopReceiver: BroadcastReceiver
    private lateinit var awsHelper: AWSHelper
    private lateinit var locationHelper: LocationHelper
    private lateinit var handler: Handler

    /**
     * Set through apply in createNetworkCallback; it stays null below API 24 because registration
     * returns early, which is why unregistering checks it first.
     */
    private var networkCallback: NetworkCallback? = null
    /**
     * Declares no members, so binding clients get nothing beyond the IBinder itself.
     */
    inner class LocalBinder : Binder()

    /**
     * The LocationHelper made here is the one every checkLocation callback reads from, so it must
     * exist before any start command is handled.
     */
    private fun startLocationUpdates() {
        locationHelper = LocationHelper(this)
        locationHelper.setUpLocationServices()
    }

    private fun createStopReceiver() {
        stopReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                stopReceiverAction()
            }
        }
    }

    /**
     * Only logs changes of the default network; apply keeps the instance so onDestroy can
     * unregister the same callback.
     */
    private fun createNetworkCallback(): NetworkCallback = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            ExportLogsHelper.appendLog(
                "UploadDocumentsService The default network is now: (${NetworkStatus.getNetwork(
                    this@UploadDocumentsService
                )})",
                this@UploadDocumentsService
            )
        }

        override fun onLost(network: Network) {
            ExportLogsHelper.appendLog(
                "UploadDocumentsService The application lost the default network. The last default network was (${NetworkStatus.getNetwork(
                    this@UploadDocumentsService
                )})",
                this@UploadDocumentsService
            )
        }
    }.apply { networkCallback = this }

    private val binder = LocalBinder()

    /**
     * Stops only when no upload is tracked; it uses the int-flag stopForeground on O and later and
     * the boolean overload before, and stopSelf() without an id stops the service whatever the
     * latest start id is.
     */
    private fun stopIfIdle() {
        if (startIds.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
            stopSelf()
        }
    }

    /**
     * Listener callback that drops every tracked upload unconditionally, so the service stops even
     * while uploads are still running.
     */
    override fun closeService() {
        startIds.clear()
        stopIfIdle()
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        handler = Handler(mainLooper)
        createStopReceiver()
        startLocationUpdates()
        registerNetworkCallback()
        ExportLogsHelper.appendLog("UploadDocumentsService onCreate", this)
    }


    /**
     * The posted ERROR event has an empty upload id, so it releases no startIds entry by itself;
     * the service stops here only if nothing is tracked already.
     */
    override fun onErrorUploading(error: String) {
        EventBus.getDefault().post(
            PackageUploadEvent(
                "",
                PackageUploadEvent.UploadEventType.ERROR,
                error
            )
        )
        stopIfIdle()
    }


    /**
     * Delivered on the main thread for every PackageUploadEvent, tracked or not; each one is
     * forwarded as a local broadcast and through BroadcastHelper before any startIds bookkeeping.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewUploadEvent(event: PackageUploadEvent) {
        val intentService = Intent(ACTION_BROADCAST_SERVICE)
        intentService.putExtra(EVENT, event)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentService)
        broadcastEvent(event)
        LogHelper.d(TAG, "EVENT TYPE: ${event.eventType}")
        // Events for ids this service is not tracking, including empty-id errors, are only
        // forwarded.
        if (!startIds.containsKey(event.uploadId)) {
            return
        }
        // A FINISHED event releases its upload here; the failed-process checks below can remove
        // the same key again, which has no effect.
        if (event.eventType == PackageUploadEvent.UploadEventType.FINISHED) {
            startIds.remove(event.uploadId)
            stopIfIdle()
        }

        // Without process data for the id there is no failure state to check, so the entry stays
        // tracked.
        val processData =
            TortavikLensHelper.getUploadingProcessHelper().getProcessData(event.uploadId!!)
                ?: return

        if (!processData.isFailed) {
            return
        }

        // A failed upload is released only on UPDATE, EXCEPTION or ERROR events; for example, a
        // failed upload receiving a FINISHED event was already removed above, and other event
        // types leave it tracked.
        if (event.eventType != PackageUploadEvent.UploadEventType.UPDATE && event.eventType != PackageUploadEvent.UploadEventType.EXCEPTION && event.eventType != PackageUploadEvent.UploadEventType.ERROR) {
            return
        }

        startIds.remove(event.uploadId!!)
        stopIfIdle()
    }

    /**
     * Every path returns START_REDELIVER_INTENT; the handlers, not this method, decide when a
     * start id is stopped or tracked.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.hasExtra(START_TYPE_K).not()) {
            NotificationHelper.buildNotification(this, stopReceiver)
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Start type should be specify"
                )
            )
            stopSelf(-1)
            return START_REDELIVER_INTENT
        }
        // getIntExtra also falls back to -1 when the extra exists but does not hold an int, which
        // the check below treats as a missing start type.
        val startType = intent.getIntExtra(START_TYPE_K, -1)
        if (startType == -1) {
            NotificationHelper.buildNotification(this, stopReceiver)
            LogHelper.e(TAG, "Start type should be specify")
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Start type should be specify"
                )
            )
            stopSelf(startId)
            return START_REDELIVER_INTENT
        }
        when (startType) {
            RETRY_TYPE -> {
                handleRetry(intent, startId)
            }

            UPLOAD_TYPE -> {
                handleUpload(intent, startId)
            }

            UPLOAD_MULTIPLE_TYPE -> {
                handleMultiUpload(intent, startId)
            }

            RETRY_ALL -> {
                retryFailedUploads(startId)
            }

            // Attach commands get no start id and never enter startIds, so they never hold the
            // service open through stopIfIdle.
            ATTACH_TYPE -> {
                handleAttach(intent)
            }

            else -> {
                NotificationHelper.buildNotification(this, stopReceiver)
                LogHelper.e(TAG, "Unknown start type : $startType")
                EventBus.getDefault().post(
                    PackageUploadEvent(
                        "",
                        PackageUploadEvent.UploadEventType.ERROR,
                        "Unknown start type"
                    )
                )
                stopSelf(startId)
            }
        }
        return START_REDELIVER_INTENT
    }

    /**
     * Listener callback; reports the attached document using the region from awsHelper, which is
     * assigned in the location callback before attachFile runs.
     */
    override fun onSuccessUploaded(file: File, pathPrefix: String) {
        NotifyServerHelper.notifyServerAttachDocument(
            awsHelper.tortavikLensRegion,
            pathPrefix,
            this,
            this
        )
    }

    /**
     * Iterates a snapshot of the keys, so removals triggered while marking uploads as failed
     * cannot disturb the loop; each tracked upload is marked failed and totally failed, then the
     * map is cleared so stopIfIdle stops the service.
     */
    fun stopReceiverAction() {
        LogHelper.d(TAG, "received stop broadcast")
        startIds.keys.toList().forEach { key ->
            TortavikLensHelper.getUploadingProcessHelper().uploadFailed(
                key,
                "Manual stop by user"
            )
            TortavikLensHelper.getUploadingProcessHelper().totalFailForUpload(key)
        }
        startIds.clear()
        stopIfIdle()
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * registerDefaultNetworkCallback exists only from API 24, so older devices never register and
     * networkCallback stays null.
     */
    private fun registerNetworkCallback() {
        if (Build.VERSION.SDK_INT < 24) {
            return
        }
        val connectivityManager = getSystemService(ConnectivityManager::class.java)
        connectivityManager.registerDefaultNetworkCallback(createNetworkCallback())
    }

    private fun unregisterNetworkCallback() {
        if (networkCallback != null) {
            val connectivityManager = getSystemService(ConnectivityManager::class.java)
            connectivityManager.unregisterNetworkCallback(networkCallback!!)
        }
    }

    /**
     * When true, onDestroy throws straight into its catch branch, so the error event and failure
     * log are produced instead of unregistering EventBus and the receiver.
     */
    var testEnabled: Boolean = false
    override fun onDestroy() {
        try {
            if (testEnabled) {
                throw Exception("Unit test")
            }
            ExportLogsHelper.appendLog("UploadDocumentsService onDestroy", this)
            EventBus.getDefault().unregister(this)
            unregisterReceiver(stopReceiver)
        } catch (ex: Exception) {
            EventBus.getDefault().post(PackageUploadEvent(ex, ""))
            ExportLogsHelper.appendLog(
                "UploadDocumentsService onDestroy Failed",
                this
            )
        } finally {
            // In finally so the network callback is released whether or not the steps above throw;
            // super.onDestroy follows in all cases.
            unregisterNetworkCallback()
        }
        super.onDestroy()
    }

    /**
     * The upload callback reports elapsed time and success; only a successful upload leads to
     * notifyServerUpload, and a failed one triggers nothing here.
     */
    private fun uploadToAws(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>,
        file: File
    ) {
        awsHelper.startUploading(uploadId, file) { uploadTimeMillis, isSuccessUpload ->
            if (isSuccessUpload) {
                notifyServerUpload(uploadId, zipName, arrayFiles, oldFiles, uploadTimeMillis)
            }
        }
    }

    /**
     * Chooses the post-zip step from the extraction-engine setting: the cloud API announces the
     * package and uploads the zip to AWS, while in-app and no-engine modes notify the server that
     * the document is ready, send a success result and clean the package locally. Other engine
     * values do nothing. Each branch needs a non-null region folder.
     */
    private fun handleExtractionEngine(
        uploadId: String, zipName: String, arrayFiles: Array<String>, oldFiles: Array<String>, file: File
    ) {
        when (TortavikLensHelper.getSettings().dataExtractionEngine) {
            TortavikLensSettings.ExtractionEngine.TortavikCloudAPI -> {
                val folder = awsHelper.tortavikLensRegion.folder!!
                NotifyServerHelper.notifyServerBeforeUpload(
                    uploadId,
                    zipName,
                    folder,
                    arrayFiles,
                    this,
                    this
                )
                uploadToAws(
                    uploadId, zipName, arrayFiles, oldFiles, file
                )
            }

            TortavikLensSettings.ExtractionEngine.TortavikInApp -> {
                val folder = awsHelper.tortavikLensRegion.folder!!
                NotifyServerHelper.notifyServerOfDocumentReady(
                    uploadId,
                    zipName,
                    file,
                    folder,
                    this,
                    this
                )

                // Needs stored document information for the id; the type picks the result sent:
                // card data from the first original image, the barcode JSON gathered by
                // detectBarcodesThen, or a plain success notification.
                val documentInformation = DocumentHelper.getDocumentInformation(uploadId)!!
                if (documentInformation.getDocumentType() == DocumentType.CREDIT_CARD.value) {
                    // oldFiles are the image paths in their original intent order (see
                    // startUpload), so this is the first image the caller supplied.
                    val imagePath = oldFiles[0]
                    val result = CardExtraction.getCardData(imagePath, this)
                    NotifyServerHelper.sendSuccessNotificationJsonString(uploadId, result, this)
                    NotifyServerHelper.cleanPackage(uploadId, zipName, arrayFiles, oldFiles, this)
                } else if (documentInformation.getDocumentType() == DocumentType.BARCODES.value
                ) {
                    // Sends the barcodes detectBarcodesThen read from this package.
                    val result = BarcodeResultHolder.detectedBarcodes.toString()
                    NotifyServerHelper.sendSuccessNotificationJsonString(uploadId, result, this)
                    NotifyServerHelper.cleanPackage(uploadId, zipName, arrayFiles, oldFiles, this)
                } else {
                    NotifyServerHelper.sendSuccessNotification(uploadId, this)
                    NotifyServerHelper.cleanPackage(uploadId, zipName, arrayFiles, oldFiles, this)
                }
            }

            TortavikLensSettings.ExtractionEngine.None -> {
                val folder = awsHelper.tortavikLensRegion.folder!!
                NotifyServerHelper.notifyServerOfDocumentReady(
                    uploadId,
                    zipName,
                    file,
                    folder,
                    this,
                    this
                )
                NotifyServerHelper.sendSuccessNotification(uploadId, this)
                NotifyServerHelper.cleanPackage(uploadId, zipName, arrayFiles, oldFiles, this)
            }

            else -> {}
        }
    }

    /**
     * Registers the PDF as a one-file upload whose primary path and only file are the same path,
     * with the PDF flag set.
     */
    private fun uploadPdf(filePath: String, uploadId: String, documentType: String) {
        val source: File = File(filePath)
        TortavikLensHelper.getUploadingProcessHelper()
            .uploadStarted(uploadId, documentType, filePath, filePath, arrayListOf(filePath), true)
        // With no extraction engine, the PDF is never sent. Only this upload is released; the
        // service stops when no other upload is in progress.
        if (TortavikLensHelper.getSettings().dataExtractionEngine == TortavikLensSettings.ExtractionEngine.None) {
            val event = PackageUploadEvent(uploadId, 0, "")
            EventBus.getDefault().post(event)
            startIds.remove(uploadId)
            stopIfIdle()
            return
        }
        // The file is sent under the fixed name image0.pdf to the URL built from settings; the
        // startIds entry stays until an event for this id releases it.
        val url = HeaderHelper.getUrl(TortavikLensHelper.getSettings())
        VolleyHelper.uploadPDFFile(source, "image0.pdf", uploadId, url, this, this)
    }

    /**
     * A notification is built before validation, with an empty id when none was given; an empty or
     * missing id rejects the command.
     */
    private fun handleRetry(intent: Intent, startId: Int) {
        val uploadId = intent.getStringExtra(UPLOAD_ID_K)
        NotificationHelper.buildNotification(uploadId ?: "", this, stopReceiver)
        if (uploadId.isNullOrEmpty()) {
            LogHelper.e(TAG, "Upload Id should be provided")
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Package id should be provided"
                )
            )
            stopSelf(startId)
            return
        }
        // The id is tracked before retry runs; a failed lookup below releases it again.
        startIds[uploadId] = startId
        val files =
            TortavikLensHelper.getUploadingProcessHelper().retry(uploadId)
        // Null and empty file lists are treated alike: the id is released and the start id
        // stopped.
        if (files.isNullOrEmpty()) {
            EventBus.getDefault()
                .post(
                    PackageUploadEvent(
                        "",
                        PackageUploadEvent.UploadEventType.ERROR,
                        "No files found for package id $uploadId"
                    )
                )
            startIds.remove(uploadId)
            stopSelf(startId)
        } else {
            // awsHelper is one field for the whole service, so each location callback replaces the
            // instance used by later steps of every upload.
            locationHelper.checkLocation {
                awsHelper = AWSHelper(this, locationHelper.getLocation())
                getDocumentInformationAndStart(files, uploadId)
            }
        }
    }

    /**
     * Retries every process marked failed, leaving others untouched; an empty queue ends the
     * command with an ERROR event.
     */
    private fun retryFailedUploads(startId: Int) {
        NotificationHelper.buildNotification(this, stopReceiver)
        if (TortavikLensHelper.getUploadingProcessHelper().processDataList.isEmpty()) {
            EventBus.getDefault().post(PackageUploadEvent("", PackageUploadEvent.UploadEventType.ERROR, "Document's queue is empty"))
            stopSelf(startId)
        } else {
            for (process in TortavikLensHelper.getUploadingProcessHelper().processDataList) {
                if (process.isFailed) {
                    val uploadId = process.uploadId
                    // Every failed upload retried here shares one start id. Uploads for which
                    // retry returns null are released again.
                    startIds[uploadId] = startId
                    TortavikLensHelper.getUploadingProcessHelper().retry(uploadId)?.let { files ->
                        locationHelper.checkLocation {
                            awsHelper = AWSHelper(this, locationHelper.getLocation())
                            getDocumentInformationAndStart(files, uploadId)
                        }
                    } ?: startIds.remove(uploadId)
                }
            }
            // Entries were added synchronously in the loop, so the service stops here only when no
            // failed upload was found or every retry returned null.
            stopIfIdle()
        }
    }

    /**
     * On API 33 and later the typed getSerializableExtra is used; older releases use the untyped
     * form; a value that is not an ArrayList becomes null through the safe cast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun handleAttach(intent: Intent) {
        val files: ArrayList<String>? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(
                UPLOAD_FILES_K,
                java.util.ArrayList::class.java
            )
        } else {
            intent.getSerializableExtra(UPLOAD_FILES_K)
        } as? ArrayList<String>

        NotificationHelper.buildNotification(this, stopReceiver)
        if (files.isNullOrEmpty()) {
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "documentId isNullOrEmpty"
                )
            )
            ExportLogsHelper.appendLog(
                "UploadDocumentsService documentId isNullOrEmpty",
                this
            )
            stopIfIdle()
        } else {
            // After the in-place reverse, index 0 is the last path supplied; for ["x", "y"] only
            // "y" is attached.
            files.reverse()
            val file = FilesHelper.getFileByName(this, files[0])
            val receiptId = intent.getStringExtra(AWS_KEY_RECEIPT_ID) as String
            locationHelper.checkLocation {
                awsHelper = AWSHelper(this, locationHelper.getLocation())
                attachFile(file, receiptId)
            }
        }
    }

    /**
     * The file list comes from the extras exactly as in handleAttach; a null or empty list ends
     * the command with an ERROR event.
     */
    @Suppress("UNCHECKED_CAST")
    private fun handleUpload(intent: Intent, startId: Int) {
        val files: ArrayList<String>? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(UPLOAD_FILES_K, java.util.ArrayList::class.java)
        } else {
            intent.getSerializableExtra(UPLOAD_FILES_K)
        } as? ArrayList<String>

        if (files.isNullOrEmpty()) {
            LogHelper.e(TAG, "null uploadId")
            NotificationHelper.buildNotification(this, stopReceiver)
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Package id should be provided"
                )
            )
            stopSelf(startId)
        } else {
            val uploadId = intent.getStringExtra(UPLOAD_ID_K)
            // Defaults to "receipt", which is also the only type that createJsonFiles subjects to
            // the OCR check.
            val documentType: String = intent.getStringExtra(DOCUMENT_TYPE_K) ?: "receipt"
            startUpload(
                uploadId,
                documentType,
                files, startId,
                intent.getBooleanExtra(IS_PDF_K, false)
            )
        }
    }

    /**
     * Each document goes through startUpload under this command's start id, always as an image
     * upload.
     */
    private fun handleMultiUpload(intent: Intent, startId: Int) {
        val documents: ArrayList<DocumentUploadModel>? = intent.getParcelableArrayListExtra(UPLOAD_DOCUMENTS)
        if (documents == null) {
            LogHelper.e(TAG, "null uploadId")
            NotificationHelper.buildNotification(this, stopReceiver)
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Package id should be provided"
                )
            )
            stopSelf(startId)
        } else {
            for (document in documents) {
                startUpload(document.sessionId, document.documentType, document.files, startId)
            }
        }
    }

    /**
     * Tracks the id, announces the start, then branches to the PDF path or the image path; a null
     * id ends the command with an ERROR event.
     */
    private fun startUpload(
        uploadId: String?,
        documentType: String,
        files: ArrayList<String>,
        startId: Int,
        isPDF: Boolean = false
    ) {
        if (uploadId == null) {
            LogHelper.e(TAG, "null uploadId")
            NotificationHelper.buildNotification(this, stopReceiver)
            EventBus.getDefault().post(
                PackageUploadEvent(
                    "",
                    PackageUploadEvent.UploadEventType.ERROR,
                    "Package id should be provided"
                )
            )
            stopSelf(startId)
        } else {
            NotificationHelper.buildNotification(uploadId, this, stopReceiver)
            startIds[uploadId] = startId
            TortavikLensHelper.getUploadingProcessHelper().notifyStartUpload(uploadId)
            if (isPDF) {
                uploadPdf(files.first(), uploadId, documentType)
            } else {
                if (files.isEmpty()) {
                    LogHelper.e(TAG, "No files found for package id $uploadId")
                    EventBus.getDefault()
                        .post(
                            PackageUploadEvent(
                                "",
                                PackageUploadEvent.UploadEventType.ERROR,
                                "No files found for package id $uploadId"
                            )
                        )
                    // Documents of one multi-upload share the start id, so only this one is released.
                    startIds.remove(uploadId)
                    stopIfIdle()
                } else {
                    ExportLogsHelper.appendLog(
                        "UploadDocumentsServices - uploadDocument files: ${files.size}",
                        this
                    )
                    // Reverses in place; for ["a", "b", "c"] the list becomes ["c", "b", "a"], so
                    // "c" is registered as the primary file, and createDocumentInformation
                    // reverses it back to ["a", "b", "c"] before the JSON files are built.
                    files.reverse()
                    val primaryPath =
                        FilesHelper.getFileByName(this, files[0]).absolutePath
                    TortavikLensHelper.getUploadingProcessHelper().uploadStarted(
                        uploadId,
                        documentType,
                        files[0],
                        primaryPath,
                        files,
                    )
                    checkLocationThenCreateDocument(files, uploadId, documentType)
                    // The session scan count grows once per image upload that reaches this point;
                    // PDF uploads and empty lists do not count.
                    TortavikLensHelper.setSessionScanCount(TortavikLensHelper.getSessionScanCount() + 1)
                    ExportLogsHelper.appendLog("UploadDocumentsService onUploadType", this)
                }
            }
        }
    }

    /**
     * Waits for a location so that AWSHelper and the document record are both built with it.
     */
    private fun checkLocationThenCreateDocument(
        files: ArrayList<String>,
        uploadId: String,
        documentType: String
    ) {
        locationHelper.checkLocation {
            awsHelper = AWSHelper(this, locationHelper.getLocation())
            createDocumentInformation(files, uploadId, documentType)
        }
    }

    /**
     * Used by the retry paths; when no stored document information exists for the id, nothing
     * further is started from here.
     */
    private fun getDocumentInformationAndStart(files: List<String>, uploadId: String) {
        ExportLogsHelper.appendLog("UploadDocumentsService getDocumentInformation", this)
        val documentInformation = DocumentHelper.getDocumentInformation(uploadId)
        if (documentInformation != null) {
            TortavikLensHelper.getUploadingProcessHelper()
                .assignRequestData(uploadId, documentInformation, files)
            createJsonFiles(
                files.reversed(),
                uploadId,
                documentInformation
            )
        }
    }

    /**
     * DocumentHelper delivers the new information in a callback; it is broadcast, attached to the
     * process data with the files as passed in, and then the JSON step runs on the files in
     * original order.
     */
    private fun createDocumentInformation(
        files: ArrayList<String>,
        uploadId: String,
        documentType: String,
    ) {
        DocumentHelper.createDocument(
            this,
            uploadId,
            locationHelper.getLocation(),
            documentType
        ) { documentInformation ->
            ExportLogsHelper.appendLog(
                "UploadDocumentsService createDocumentInformation",
                this
            )
            BroadcastHelper.sendBroadcastDocumentInformation(
                uploadId,
                documentInformation,
                this
            )
            TortavikLensHelper.getUploadingProcessHelper().assignRequestData(uploadId, documentInformation, files)
            val reversedFiles = files.reversed()
            createJsonFiles(
                reversedFiles,
                uploadId,
                documentInformation,
            )
        }
    }

    private fun broadcastEvent(event: PackageUploadEvent) {
        BroadcastHelper.sendBroadcastGeneric(event, this)
    }

    private fun notifyServerUpload(
        uploadId: String, zipName: String, arrayFiles: Array<String>, oldFiles: Array<String>, uploadTimeMillis: Long
    ) {
        NotifyServerHelper.notifyServerUploadDocument(
            uploadId,
            zipName,
            arrayFiles,
            oldFiles,
            awsHelper.tortavikLensRegion,
            this,
            this,
            uploadTimeMillis
        )
    }

    private fun attachFile(file: File, documentId: String) {
        awsHelper.attachFiles(file, documentId, this)
    }

    /**
     * Barcode detection runs first; then one OCR flag is computed per file, index-aligned with
     * files, and passed with them to JsonFilesHelper, whose returned names feed the zip step.
     */
    private fun createJsonFiles(
        files: List<String>,
        uploadId: String,
        documentInformation: DocumentInformation,
    ) {
        ExportLogsHelper.appendLog("UploadDocumentsService createJsonFiles", this)
        // Only cropped receipts are checked for OCR readability; all other images count as readable
        fun isOcrOk(documentInformation: DocumentInformation, filePath: String): Boolean {
            // For example, a receipt with getAutoCropped() == 1 is estimated from its image, a
            // cropped document of another type is readable without a check, and an uncropped
            // receipt is also readable.
            val isCrop = documentInformation.getDocumentDetected() == 1 || documentInformation.getAutoCropped() == 1
            if (!isCrop) return true
            if (documentInformation.getDocumentType() != "receipt") return true
            return ImageHelper.estimateOcrOkFromFile(FilesHelper.getFileByName(applicationContext, filePath))
        }

        detectBarcodesThen(files) {
            val ocrOkFlags = files.map { filePath ->
                isOcrOk(documentInformation, filePath)
            }
            val fileNames =
                JsonFilesHelper.createJsonFiles(this, files, uploadId, documentInformation, ocrOkFlags)
            // No JSON file names means no package can be built, so the upload is marked failed and
            // totally failed and analytics gets the missing-image code.
            if (fileNames.size > 0) {
                createZipFiles(fileNames, files, uploadId)
            } else {
                TortavikLensHelper.getUploadingProcessHelper().uploadFailed(
                    uploadId, JsonResponseHelper.getJsonResponseError(
                        IO_MISSING_PACKAGE, IO_MISSING_PACKAGE_CODE, uploadId
                    )
                )
                TortavikLensHelper.getUploadingProcessHelper().totalFailForUpload(uploadId)
                AnalyticsTortavikHelper.sendAnalytics(
                    this,
                    AnalyticsData(
                        "",
                        IO_MISSING,
                        "",
                        "",
                        IO_MISSING_CODE,
                        uploadId
                    )
                ) {}
                LogHelper.d(TAG_UPLOAD, IO_MISSING_PACKAGE)
            }
        }
    }

    /**
     * Resets the shared barcode holder on every call so results from an earlier package are not
     * sent for this one; with barcode extraction off, onDone runs at once.
     */
    private fun detectBarcodesThen(files: List<String>, onDone: () -> Unit) {
        BarcodeResultHolder.detectedBarcodes = JSONArray()
        if (!TortavikLensHelper.getSettings().barcodeExtractionIsOn) {
            onDone()
            return
        }
        // Counts detector callbacks; with three files onDone runs when the third callback arrives,
        // in whatever order the callbacks come.
        var processedCount = 0
        try {
            for (filePath in files) {
                val bitmap = BitmapHelper.fileToBitmap(FilesHelper.getFileByName(this, filePath))
                BarcodeDetectorHolder.detect(bitmap) {
                    // Continue once every file has been scanned
                    processedCount++
                    if (processedCount == files.size) {
                        onDone()
                    }
                }
            }
        } catch (e: Exception) {
            onDone()
        }
    }

    /**
     * Zips the JSON files, then continues to the engine step only if a zip file exists at
     * getExternalFilesDir(null)/zipName.
     */
    private fun zipAndNotify(
        uploadId: String,
        zipName: String,
        arrayFiles: Array<String>,
        oldFiles: Array<String>
    ) {
        try {
            ZipHelper.zip(arrayFiles, zipName, this)
        } catch (e: Exception) {
            TortavikLensHelper.getUploadingProcessHelper().uploadFailed(
                uploadId, JsonResponseHelper.getJsonResponseError(
                    IO_ZIP, IO_ZIP_CODE, uploadId
                )
            )
            AnalyticsTortavikHelper.sendAnalytics(
                this,
                AnalyticsData(
                    "",
                    IO_ZIP,
                    e.message ?: "",
                    "",
                    IO_ZIP_CODE,
                    uploadId
                )
            ) {}
            val zipFile = File("${getExternalFilesDir(null)}/$zipName")
            if (zipFile.exists() && !zipFile.delete()) {
                logFileNotDeleted(zipName)
            }
            LogHelper.d(TAG_UPLOAD, IO_ZIP)
        }
        val file = File("${getExternalFilesDir(null)}/$zipName")
        if (file.exists()) {
            ExportLogsHelper.appendLog(
                "UploadDocumentsService checkExtractionEngine",
                this
            )
            handleExtractionEngine(uploadId, zipName, arrayFiles, oldFiles, file)
        }
    }

    private fun logFileNotDeleted(zipName: String) {
        LogHelper.d("LogHelper", "File $zipName was not deleted")
    }

    /**
     * files are the JSON file names returned by JsonFilesHelper and go into the zip; oldFiles are
     * the original image paths, passed on for the engine step and cleanup.
     */
    private fun createZipFiles(
        files: List<String>,
        oldFiles: List<String>,
        uploadId: String
    ) {
        val arrayFiles = files.toTypedArray()
        val username = HeaderHelper.getUsername()
        // Keeps only word characters and hyphens. For example, "a.b@c-d" becomes "abcd-d", giving
        // "abcd-d_tortavik_pckupl_<uploadId>.zip".
        val usernameEscaped = username.replace("[^\\w-]+".toRegex(), "")

        val zipName = "${usernameEscaped}_tortavik_pckupl_${uploadId}.zip"
        ExportLogsHelper.appendLog("UploadDocumentsService createZipFile", this)
        zipAndNotify(uploadId, zipName, arrayFiles, oldFiles.toTypedArray())
    }
}
