/*
 * Holds process-wide state for the library: the application, the upload tracker, preferences,
 * settings, a session scan counter, a GPU flag and a crash logger. The checks below derive their
 * answers from `settings` at the moment they are called, so they follow later changes to it.
 * `application` and `uploadingProcessHelper` must be assigned before they are read. `context`,
 * `getUploadingProcessHelper()` and similar readers throw until then, while the `is...Initialized`
 * checks and `runIfApplicationIsInitialized` let callers test first.
 */
package com.tortavik.lens.helpers

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.tortavik.lens.helpers.preferences.Preferences

object TortavikLensHelper {
    private const val TAG: String = "TortavikLensHelper"
    private const val DATA_EXTRACTION_ENGINE_API = "api"
    private const val DATA_EXTRACTION_ENGINE_MOBILE = "mobile"
    private const val DATA_EXTRACTION_ENGINE_NONE = "none"

    private const val LOG_APPLICATION_NOT_INITIALIZED =
        "application is not initialized yet, check if the TortavikLens.configure() was called first"

    @SuppressLint("StaticFieldLeak")
    @JvmStatic
    lateinit var application: Application

    /**
     * The getter is renamed so that on the JVM it does not clash with the explicit
     * `getUploadingProcessHelper()` function below; the same applies to `settings` and
     * `sessionScanCount`.
     */
    @SuppressLint("StaticFieldLeak")
    @JvmStatic
    @get:JvmName("getUploadingProcessHelperProperty")
    lateinit var uploadingProcessHelper: UploadingProcessHelper
    @JvmStatic
    lateinit var preferences: Preferences

    @JvmStatic
    @get:JvmName("getSettingsProperty")
    var settings : TortavikLensSettings = TortavikLensSettings()
    @JvmStatic
    @get:JvmName("getSessionScanCountProperty") @set:JvmName("setSessionScanCountProperty")
    var sessionScanCount = 0
    @JvmStatic
    var isGPUSupported: Boolean = true
    @JvmStatic
    var crashLogger: CrashLogger = CrashLogger()
    @JvmStatic fun getSettings(): TortavikLensSettings = settings
    @JvmStatic fun getUploadingProcessHelper(): UploadingProcessHelper = uploadingProcessHelper
    @JvmStatic fun getSessionScanCount(): Int = sessionScanCount
    @JvmStatic fun setSessionScanCount(count: Int) { sessionScanCount = count }

    val context: Context
        get() = application.applicationContext

    /**
     * Runs once, on first access to this object, after the property initializers above, so
     * `crashLogger` already exists when it is started.
     */
    init {
        startCrashLogger()
    }

    @JvmStatic
    fun startCrashLogger() {
        crashLogger.start()
    }

    @JvmStatic
    fun stopCrashLogger() {
        crashLogger.stop()
    }

    @JvmStatic
    fun deviceSupportGPU(): Boolean {
        // All three conditions must hold; the emulator check comes first and short-circuits the
        // others.
        return !EmulatorHelper.isProbablyRunningOnEmulator() &&
                settings.gpuIsOn &&
                isGPUSupported
    }

    @JvmStatic
    fun isLensCreditCards(): Boolean {
        // Only the first document type decides; a null list yields null, which never equals the
        // constant, so the result is false.
        return settings.documentTypes?.get(0) == DocumentType.CREDIT_CARD
    }

    @JvmStatic
    fun isLensOCR(): Boolean {
        return settings.documentTypes?.get(0) == DocumentType.CODE
    }

    @JvmStatic
    fun isLensLongReceipt(): Boolean {
        return settings.documentTypes?.get(0) == DocumentType.LONG_RECEIPT
    }

    @JvmStatic
    fun checkCreditCardSettings() {
        // For credit cards, this forces in-app extraction and switches off auto light detection,
        // overwriting whatever the caller set; call it after settings change.
        if (isLensCreditCards()) {
            settings.dataExtractionEngine = TortavikLensSettings.ExtractionEngine.TortavikInApp
            settings.autoLightDetectionIsOn = false
        }
    }

    @JvmStatic
    fun getEmail(): String {
        return HeaderHelper.getUsername() + "@" + settings.emailCCDomain
    }

    @JvmStatic
    fun getEmailDomain(): String? {
        return settings.emailCCDomain
    }

    @JvmStatic
    fun getDataExtractionEngineName(): String {
        // Maps the engine to its short name; any engine other than the two listed, null included,
        // reports "none".
        return when (settings.dataExtractionEngine) {
            TortavikLensSettings.ExtractionEngine.TortavikCloudAPI -> {
                DATA_EXTRACTION_ENGINE_API
            }

            TortavikLensSettings.ExtractionEngine.TortavikInApp -> {
                DATA_EXTRACTION_ENGINE_MOBILE
            }

            else -> {
                DATA_EXTRACTION_ENGINE_NONE
            }
        }
    }

    /**
     * Logs an error instead of throwing when the application has not been assigned yet, and the
     * block is skipped.
     */
    fun runIfApplicationIsInitialized(block: (Application) -> Unit) {
        if (this::application.isInitialized) {
            block(application)
        } else {
            LogHelper.e(TAG, LOG_APPLICATION_NOT_INITIALIZED)
        }
    }

    @JvmStatic
    fun getActionBroadCast(): String {
        return "com.tortavik.broadcast"
    }

    @JvmStatic
    fun getVersionCode(): String {
        return "924"
    }

    @JvmStatic
    fun getVersionName(): String {
        return "2.0.0.5"
    }

    /**
     * Method to check if the object field was initialised prevent for LateinitVariable exception
     * @return boolean type result of check
     */
    @JvmStatic
    fun isApplicationInitialized(): Boolean {
        return this::application.isInitialized
    }

    /**
     * Method to check if the object field was initialised prevent for LateinitVariable exception
     * @return boolean type result of check
     */
    @JvmStatic
    fun isUploadingProcessHelperInitialized(): Boolean {
        return this::uploadingProcessHelper.isInitialized
    }
}
