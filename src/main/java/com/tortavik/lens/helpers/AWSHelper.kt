/*
 * Uploads document, attachment and log files to S3 buckets, reporting progress, timing and
 * failures to the app's helpers and analytics; bucket names, folders, regions, Cognito pool and
 * token all come from tortavikLensRegion. Every upload first runs a setup method that builds a
 * Cognito credentials provider, an S3 client and a TransferUtility, then starts a transfer whose
 * listener receives the SDK's events. Document uploads share retryCount with
 * UploadDocumentTransferListener: errors re-run the accelerated transfer twice, then rebuild the
 * client without acceleration for one last try. Each setup overwrites transferUtility,
 * transferMode and tortavikLensRegion, so a transfer uses whatever the latest setup left.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.location.Location
import android.os.SystemClock
import android.util.Log
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.tortavik.lens.helpers.preferences.Preferences
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.greenrobot.eventbus.EventBus

/**
 * location is passed to RegionHelper with the current settings each time the region is resolved.
 */
class AWSHelper(var context: Context, var location: Location?) {
    /**
     * Sent with analytics errors, so a report shows whether the failing client had transfer
     * acceleration on.
     */
    private var transferMode = ACCELERATE_MODE_ENABLE
    /**
     * Counts errors of the current document upload; it lives on the helper, not the listener, so
     * it survives the new listener each retry creates, and it is reset to 0 on completion, on
     * final failure and when the non-accelerated setup throws.
     */
    private var retryCount = 0
    /**
     * Test switch: 1 makes the accelerated setups throw, 2 makes the non-accelerated setup throw,
     * and 2 to 4 swap the pool id for fixed literals.
     */
    var testEnabled = 0
    /**
     * Resolved once here so startUploading can check poolRegion and poolId before any setup, then
     * resolved again by every setup call.
     */
    var tortavikLensRegion = RegionHelper.getTortavikLensRegion(context, location, TortavikLensHelper.getSettings())
    /**
     * Null until a setup method succeeds; startTransferUtility, attachFiles and uploadLogFile use
     * it with !!, and their catch blocks turn the resulting exception into a failure report.
     */
    internal var transferUtility: TransferUtility? = null

    /**
     * Amazon Transfer Utility Listener class
     * Upload document events
     */
    private inner class UploadDocumentTransferListener(
            val uploadId: String,
            val file: File,
            val callback: (uploadTimeInMills: Long, uploadSuccess: Boolean) -> Unit
    ) : TransferListener {
        /**
         * startTime holds the elapsedRealtime of the first IN_PROGRESS event; it stays 0 until
         * then, and compareAndSet keeps later IN_PROGRESS events from moving it.
         */
        private val startTime = AtomicLong()
        private val bytesTransferred = AtomicLong()
        private val stopwatch = Stopwatch()

        /**
         * Started at construction, so timing covers the wait from upload() until the first state
         * change as well.
         */
        init {
            stopwatch.start()
        }

        /**
         * Amazon Transfer Utility method
         * Upload error
         */
        override fun onError(id: Int, error: Exception) {
            // Every error is logged, posted to EventBus and sent to analytics before retry decides
            // whether to try again, so subscribers see each failed attempt, not only the last one.
            LogHelper.e(TAG, "$ERROR_DURING_UPLOAD $id", error)
            val errorMessage = "$TRANSFER_ID $id $AWS_ON_ERROR $error"
            EventBus.getDefault().post(PackageUploadEvent(error, uploadId))
            sendAnalyticsError(error)
            // Incrementing before retry means the first error arrives there as 1; see retry for
            // how the count picks the next step.
            retryCount++
            retry(uploadId, errorMessage, file, callback)
        }

        /**
         * Called by the SDK as bytes go out; bytesCurrent is the running total for this transfer,
         * not a delta.
         */
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            bytesTransferred.set(bytesCurrent)
            val timeDelta = SystemClock.elapsedRealtime() - startTime.get()
            if (timeDelta > 0) {
                // Average speed in bytes per second since startTime: 500000 bytes after 2000 ms
                // gives 1000 * 500000 / 2000 = 250000, shown as "250.00 kbps".
                val speed = 1000 * bytesCurrent / timeDelta
                val speedText = "$NETWORK_UPLOAD_SPEED ${speedToString(speed)}"
                ExportLogsHelper.appendLog(speedText)
                LogHelper.d(TAG, speedText)
                val preferences = Preferences(context)
                preferences.setUploadingSpeed(speedToString(speed))
            }
            // Float division, so a bytesTotal of 0 yields NaN or Infinity rather than an
            // exception.
            val percent = bytesCurrent.toFloat() / bytesTotal * 100
            LogHelper.d(TAG, "$PERCENT $percent")
            TortavikLensHelper.getUploadingProcessHelper().uploadProgress(uploadId, percent)
        }

        /**
         * Amazon Transfer Utility method
         * Upload state changed
         */
        override fun onStateChanged(id: Int, newState: TransferState) {
            // Only COMPLETED reports success; every state other than IN_PROGRESS and COMPLETED
            // just stops the stopwatch, and failures reach the callback through onError and retry
            // instead.
            LogHelper.d(TAG, "$ON_STATE_CHANGED $id, $newState")
            when {
                newState == TransferState.COMPLETED -> {
                    retryCount = 0
                    // 101 sits above the 100 that a finished progress report gives, so the
                    // progress helper receives a value separate from any real percentage.
                    TortavikLensHelper.getUploadingProcessHelper().uploadProgress(uploadId, 101f)
                    stopwatch.stop()
                    // The stopwatch belongs to this listener, and each retry builds a new
                    // listener, so the time covers only the attempt that completed.
                    val timeInMills = stopwatch.getElapsedTimeMillis()
                    val uploadingTimeText = "$UPLOADING_TIME $timeInMills ms"
                    ExportLogsHelper.appendLog(uploadingTimeText)
                    LogHelper.d(TAG, uploadingTimeText)
                    callback.invoke(timeInMills, true)
                    val preferences = Preferences(context)
                    preferences.setUploadingTime("$timeInMills ms")
                }
                newState == TransferState.IN_PROGRESS -> {
                    startTime.compareAndSet(0, SystemClock.elapsedRealtime())
                    stopwatch.start()
                }
                else -> stopwatch.stop()
            }
        }
    }

    /**
     * Amazon Transfer Utility method
     * Set Accelerate ModeEnable
     */
    internal fun setAccelerateModeEnable(uploadId: String, file: File, isAttach: Boolean, callback: (uploadTimeInMills: Long, uploadSuccess: Boolean) -> Unit) {
        // Builds the accelerated S3 client for documents and attachments; with isAttach true it
        // only prepares transferUtility and calls back (0, true) so the caller starts its own
        // transfer. The !! on the region fields throws when they are null, and the catch turns
        // that, like any setup error, into an event, an analytics report and callback(0, false).
        try {
            if (testEnabled == 1) {
                throw Exception(UNIT_TEST_MESSAGE)
            }
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.connectionTimeout = DEFAULT_CONNECTION_TIMEOUT
            clientConfiguration.socketTimeout = DEFAULT_SOCKET_CONNECTION_TIMEOUT
            // Re-resolved on each call so a retry or a new upload picks up the current settings
            // and location.
            tortavikLensRegion = RegionHelper.getTortavikLensRegion(context, location, TortavikLensHelper.getSettings())
            Log.d(TAG, "$TORTAVIK_LENS_REGION $tortavikLensRegion")
            // Only the cloud extraction engine builds a client here; with any other engine the try
            // block does nothing more.
            if (TortavikLensHelper.getSettings().dataExtractionEngine == TortavikLensSettings.ExtractionEngine.TortavikCloudAPI) {
                val poolRegion = RegionHelper.getRegion(tortavikLensRegion.poolRegion!!, context)
                val poolId = when (testEnabled) {
                    2, 3, 4 -> {
                        "us-west-2:xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx"
                    }
                    else -> {
                        tortavikLensRegion.poolId
                    }
                }
                val bucketRegion = RegionHelper.getRegion(tortavikLensRegion.bucketRegion!!, context)
                // Used only for partners: getIdentityId returns the pool id itself, and refresh
                // pulls the token that tortavikLensRegion holds at that moment.
                val identityProvider = object : AWSAbstractCognitoDeveloperIdentityProvider(null, poolId, poolRegion) {
                    override fun getIdentityId(): String {
                        return poolId.toString()
                    }

                    // Every refresh reads the current token from tortavikLensRegion and updates the
                    // identity with it.
                    override fun refresh(): String {
                        token = tortavikLensRegion.token
                        update(poolId, token)
                        return token
                    }

                    override fun getProviderName(): String {
                        return "Tortavik"
                    }
                }
                // Partners authenticate through the developer identity provider; others use the
                // pool id directly, and only that second branch receives clientConfiguration with
                // its timeouts.
                val provider = if (HeaderHelper.isPartner()) {
                    CognitoCachingCredentialsProvider(context, identityProvider, poolRegion)
                } else {
                    CognitoCachingCredentialsProvider(
                        context,
                        poolId,
                        poolRegion,
                        clientConfiguration
                    )
                }
                val amazonS3Client = AmazonS3Client(provider, Region.getRegion(bucketRegion))
                transferMode = ACCELERATE_MODE_ENABLE
                // Turns on S3 Transfer Acceleration for this client, which sends requests to the
                // bucket's accelerate endpoint.
                amazonS3Client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build())
                transferUtility = TransferUtility.builder()
                        .context(context)
                        .s3Client(amazonS3Client)
                        .build()
                if (!isAttach) {
                    startTransferUtility(uploadId, file, callback)
                } else {
                    callback.invoke(0, true)
                }
            }
        } catch (exception: Exception) {
            sendAnalyticsError(exception)
            EventBus.getDefault().post(PackageUploadEvent(exception, uploadId))
            callback.invoke(0, false)
        }
    }

    /**
     * Amazon Transfer Utility method
     * Set Accelerate Mode Disable
     */
    private fun setAccelerateModeDisable(uploadId: String, file: File, callback: (uploadTimeInMills: Long, uploadSuccess: Boolean) -> Unit) {
        // Same setup as setAccelerateModeEnable but without the accelerate option, so the client
        // uses the bucket's regular regional endpoint; retry calls it only on the third error, and
        // it always starts the transfer itself.
        try {
            if (testEnabled == 2) {
                throw Exception(UNIT_TEST_MESSAGE)
            }
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.connectionTimeout = DEFAULT_CONNECTION_TIMEOUT
            clientConfiguration.socketTimeout = DEFAULT_SOCKET_CONNECTION_TIMEOUT
            tortavikLensRegion = RegionHelper.getTortavikLensRegion(context, location, TortavikLensHelper.getSettings())
            Log.d(TAG, "$TORTAVIK_LENS_REGION $tortavikLensRegion")
            if (TortavikLensHelper.getSettings().dataExtractionEngine == TortavikLensSettings.ExtractionEngine.TortavikCloudAPI) {
                val poolRegion = RegionHelper.getRegion(tortavikLensRegion.poolRegion!!, context)
                val poolId = when (testEnabled) {
                    4 -> {
                        "unit-test"
                    }
                    else -> {
                        tortavikLensRegion.poolId
                    }
                }
                val bucketRegion = RegionHelper.getRegion(tortavikLensRegion.bucketRegion!!, context)
                val identityProvider = object : AWSAbstractCognitoDeveloperIdentityProvider(null, poolId, poolRegion) {
                    override fun getIdentityId(): String {
                        return poolId.toString()
                    }

                    override fun refresh(): String {
                        token = tortavikLensRegion.token
                        update(poolId, token)
                        return token
                    }

                    override fun getProviderName(): String {
                        return "Tortavik"
                    }
                }
                val provider = if (HeaderHelper.isPartner()) {
                    CognitoCachingCredentialsProvider(context, identityProvider, poolRegion)
                } else {
                    CognitoCachingCredentialsProvider(
                        context,
                        poolId,
                        poolRegion,
                        clientConfiguration
                    )
                }
                val amazonS3Client = AmazonS3Client(provider, Region.getRegion(bucketRegion))
                // Set before the transfer starts, so analytics sent for later errors of this
                // upload report the disabled mode.
                transferMode = ACCELERATE_MODE_DISABLE
                transferUtility = TransferUtility.builder()
                        .context(context)
                        .s3Client(amazonS3Client)
                        .build()
                startTransferUtility(uploadId, file, callback)
            }
        } catch (exception: Exception) {
            sendAnalyticsError(exception)
            // The next upload by this helper starts its retries afresh.
            retryCount = 0
            EventBus.getDefault().post(PackageUploadEvent(exception, uploadId))
            callback.invoke(0, false)
        }
    }

    /**
     * Amazon Transfer Utility method
     * Set Accelerate Mode Enable for uploading Log File
     */
    private fun setAccelerateModeEnableLogs(callback: (value: Boolean) -> Unit) {
        // Builds the accelerated client for log uploads against logBucketRegion; unlike the
        // document setups it does not check the extraction engine, and it reports only true or
        // false.
        try {
            if (testEnabled == 1) {
                throw Exception(UNIT_TEST_MESSAGE)
            }
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.connectionTimeout = DEFAULT_CONNECTION_TIMEOUT
            clientConfiguration.socketTimeout = DEFAULT_SOCKET_CONNECTION_TIMEOUT
            tortavikLensRegion = RegionHelper.getTortavikLensRegion(context, location, TortavikLensHelper.getSettings())
            Log.d(TAG, "$TORTAVIK_LENS_REGION $tortavikLensRegion")
            // The RegionHelper.getRegion overload without a context is used for both regions here.
            val poolRegion = RegionHelper.getRegion(tortavikLensRegion.poolRegion!!)
            val poolId = tortavikLensRegion.poolId
            val logBucketRegion = RegionHelper.getRegion(tortavikLensRegion.logBucketRegion!!)
            val identityProvider = object : AWSAbstractCognitoDeveloperIdentityProvider(null, poolId, poolRegion) {
                override fun getIdentityId(): String {
                    return poolId.toString()
                }

                override fun refresh(): String {
                    token = tortavikLensRegion.token
                    update(poolId, token)
                    return token
                }

                override fun getProviderName(): String {
                    return "Tortavik"
                }
            }
            val provider = if (HeaderHelper.isPartner()) {
                CognitoCachingCredentialsProvider(context, identityProvider, poolRegion)
            } else {
                CognitoCachingCredentialsProvider(context, poolId, poolRegion, clientConfiguration)
            }
            val amazonS3Client = AmazonS3Client(provider, Region.getRegion(logBucketRegion))
            transferMode = ACCELERATE_MODE_ENABLE
            amazonS3Client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build())
            transferUtility = TransferUtility.builder()
                    .context(context)
                    .s3Client(amazonS3Client)
                    .build()
            callback.invoke(true)
        } catch (exception: Exception) {
            sendAnalyticsError(exception)
            callback.invoke(false)
        }
    }

    /**
     * Amazon Transfer Utility method
     * start uploading document
     */
    fun startUploading(uploadId: String, file: File, callback: (uploadTimeInMills: Long, uploadSuccess: Boolean) -> Unit) {
        // Each call creates its own single-thread executor, so region setup and the start of the
        // upload run off the caller's thread. Its thread ends once the task has run.
        val executor = Executors.newSingleThreadExecutor()
        // A stored pool region and pool id let setup start at once; otherwise validateClientId
        // runs first and setup starts from its completion lambda.
        executor.execute {
            if (!tortavikLensRegion.poolRegion.isNullOrEmpty() && !tortavikLensRegion.poolId.isNullOrEmpty()) {
                setAccelerateModeEnable(uploadId, file, false, callback)
            } else {
                PartnerHelper.validateClientId(null, context, HeaderHelper.isPartner()) {
                    setAccelerateModeEnable(uploadId, file, false, callback)
                }
            }
        }
        // shutdown lets the queued task finish while refusing new ones.
        executor.shutdown()
    }

    /**
     * Amazon Transfer Utility method
     * start uploading document
     */
    private fun startTransferUtility(uploadId: String, file: File, callback: (uploadTimeInMills: Long, uploadSuccess: Boolean) -> Unit) {
        // Registers the SDK's network-loss handler, which TransferUtility uses to pause and resume
        // transfers when connectivity drops and returns.
        TransferNetworkLossHandler.getInstance(context)
        val listener = UploadDocumentTransferListener(uploadId, file, callback)
        // Object key is folder/file name, e.g. folder "docs" and file "a.pdf" give "docs/a.pdf",
        // so re-uploading a file with the same name writes the same key.
        val filePath = "${tortavikLensRegion.folder}/${file.name}"
        try {
            transferUtility!!.upload(tortavikLensRegion.bucket, filePath, file).setTransferListener(listener)
        } catch (e: Exception) {
            sendAnalyticsError(e)
            callback.invoke(0, false)
        }
    }

    /**
     * Amazon Transfer Utility method
     * retry uploading document
     */
    private fun retry(uploadId: String, error: String, file: File, callback: (uploadTimeInMills: Long, uploadSuccess: Boolean) -> Unit) {
        // Driven by retryCount after onError: counts 1 and 2 restart the transfer with the current
        // client, 3 rebuilds the client without acceleration and starts again, and 4 (the error of
        // that last try) reports failure, resets the count and calls back (0, false), giving four
        // attempts in all.
        if (retryCount <= 2) {
            startTransferUtility(uploadId, file, callback)
        } else if (retryCount == 3) {
            setAccelerateModeDisable(uploadId, file, callback)
        } else {
            TortavikLensHelper.getUploadingProcessHelper().uploadFailed(uploadId, JsonResponseHelper.getJsonResponseError(error, AWS_ERROR_CODE, uploadId))
            AnalyticsTortavikHelper.sendAnalytics(
                    context,
                    AnalyticsData("", AWS_RETRY_ERROR, "", "", AWS_ERROR_CODE, uploadId, forRetries = true)
            ) {}
            LogHelper.d(TAG_UPLOAD, error)
            retryCount = 0
            callback.invoke(0, false)
        }
    }

    /**
     * Upload attachment file
     */
    fun attachFiles(file: File, documentId: String, documentListener: UploadDocumentListener) {
        // Runs as the setup callback; it ignores both arguments and uploads to
        // folder/documentId/file name with whatever transferUtility the setup left.
        val uploadAttachment: (uploadTimeInMills: Long, uploadSuccess: Boolean) -> Unit = { _, _ ->
            val filePath = "${tortavikLensRegion.folder}/${documentId}/${file.name}"
            val listener = FileTransferListener(file, filePath, documentListener)
            try {
                transferUtility!!.upload(tortavikLensRegion.bucket, filePath, file).setTransferListener(listener)
            } catch (e: Exception) {
                sendAnalyticsError(e)
                documentListener.onErrorUploading("" + e.message)
            }
        }
        // isAttach true makes setup call back right after building the client instead of starting
        // a document transfer.
        setAccelerateModeEnable(documentId, file, true, uploadAttachment)
    }

    /**
     * Upload log file
     */
    fun uploadLogFile(file: File, documentId: String, clientId: String, username: String, documentListener: UploadDocumentListener) {
        // Passed to setAccelerateModeEnableLogs, which calls it with true or false; the upload
        // below runs either way.
        val uploadLog: (uploadSuccess: Boolean) -> Unit = {
            val callback: (uploadTimeInMills: Long, uploadSuccess: Boolean) -> Unit = { _, uploadSuccess ->
                if (uploadSuccess) {
                    // Success is decided by the JSON built here: its file_url, turned into a
                    // string by concatenation, must be non-empty before onDocumentUploaded is
                    // called.
                    val jsonData = JsonResponseHelper.getJsonLogCreated(file, clientId, username, documentId)
                    val fileUrl = "" + jsonData["file_url"]
                    if (fileUrl.isEmpty()) {
                        documentListener.onErrorUploading(FILE_NOT_EXIST)
                    } else {
                        documentListener.onDocumentUploaded(jsonData)
                    }
                } else {
                    documentListener.onErrorUploading(FILE_NOT_EXIST)
                }
            }
            val filePath = "${tortavikLensRegion.folder}/${documentId}/${file.name}"
            val listener = FileTransferListener(file, filePath, callback)
            try {
                // Logs go to logBucket, not the document bucket, under the key
                // folder/documentId/file name.
                transferUtility!!.upload(tortavikLensRegion.logBucket, filePath, file).setTransferListener(listener)
            } catch (e: Exception) {
                documentListener.onErrorUploading("" + e.message)
                sendAnalyticsError(e)
            }
        }
        setAccelerateModeEnableLogs(uploadLog)
    }

    /**
     * Each report carries the S3 host, the error message with the current connectivity flag, the
     * retry count and transfer mode; a bucketRegion of "eu-west-1" gives the host
     * "s3.eu-west-1.amazonaws.com".
     */
    internal fun sendAnalyticsError(exception: Exception) {
        LogHelper.d(TAG_UPLOAD, AMAZON_ERROR_MESSAGE, exception)
        val url = "s3.${tortavikLensRegion.bucketRegion}.amazonaws.com"
        val logMessage = "${exception.message ?: ""} (connectivity=${ConnectivityHelper.isConnected(context)})"
        val analyticsData = AnalyticsData(
                url,
                logMessage,
                STATE,
                METHOD_NAME,
                AWS_ERROR_CODE,
                "",
                retryCount,
                transferMode,
                tortavikLensRegion,
                true
        )
        AnalyticsTortavikHelper.sendAnalytics(context, analyticsData) {}
    }

    companion object {
        const val TAG = "AWSHelper"
        const val AWS_RETRY_ERROR = "AWS failed after AccelerateModeDisable"
        const val AWS_ON_ERROR = "AWS upload on error:"
        const val TAG_UPLOAD = "TRACK_UPLOAD"
        const val AWS_ERROR_CODE = "300"
        /**
         * ClientConfiguration takes milliseconds: 180 seconds to connect and 30 seconds of socket
         * inactivity.
         */
        const val DEFAULT_CONNECTION_TIMEOUT = 180000
        const val DEFAULT_SOCKET_CONNECTION_TIMEOUT = 30000
        private const val UNIT_TEST_MESSAGE = "Unit test"
        const val METHOD_NAME = "POST"
        const val STATE = "Android (SDK)"
        /**
         * Decimal units for speedToString, 1 MB = 1000000 bytes and 1 kB = 1000 bytes.
         */
        private const val MEGA_BYTES = 1000000f
        private const val KILO_BYTES = 1000f
        private const val TRANSFER_ID = "Transfer Id:"
        private const val AMAZON_ERROR_MESSAGE = "Amazon transferUtility Error: "
        private const val ACCELERATE_MODE_ENABLE = "AccelerateModeEnable"
        private const val ACCELERATE_MODE_DISABLE = "AccelerateModeDisable"
        private const val UPLOADING_TIME = "Uploading time:"
        private const val NETWORK_UPLOAD_SPEED = "Network uploading speed:"
        private const val SET_ACCELERATE_MODE_ENABLE_LOGS_FAILED = "setAccelerateModeEnableLogs failed"
        private const val FILE_NOT_EXIST = "file not exist uploadLogFile failed"
        private const val TORTAVIK_LENS_REGION = "TortavikLensRegion:"
        private const val PERCENT = "Percent:"
        private const val ON_STATE_CHANGED = "onStateChanged:"
        private const val ERROR_DURING_UPLOAD = "Error during upload:"

        /**
         * Picks the largest unit the value reaches and formats two decimals in the default locale:
         * 2500000 gives "2.50 Mbps", 1500 gives "1.50 kbps" and 999 gives "999.00 Bps".
         */
        fun speedToString(speed: Long): String {
            val speedAsFloat: Float
            val unit: String
            if (speed >= MEGA_BYTES) {
                unit = "Mbps"
                speedAsFloat = speed / MEGA_BYTES
            } else if (speed >= KILO_BYTES) {
                unit = "kbps"
                speedAsFloat = speed / KILO_BYTES
            } else {
                unit = "Bps"
                speedAsFloat = speed.toFloat()
            }
            return String.format("%.2f %s", speedAsFloat, unit)
        }
    }
}
