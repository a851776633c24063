package com.tortavik.lens.helpers.preferences

import android.content.Context
import android.content.SharedPreferences
import com.tortavik.lens.helpers.TortavikLensHelper
import java.util.UUID

/**
 * The SDK's stored values, kept in one private SharedPreferences file. Every instance over the same
 * context reads and writes the same values. The capture options the user can change follow the
 * matching settings until a value is stored for them.
 */
class Preferences(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** Images taken from the gallery in the current capture session. */
    var galleryCounter: Int
        get() = prefs.getInt(GALLERY_COUNTER, 0)
        set(value) = prefs.edit().putInt(GALLERY_COUNTER, value).apply()

    /** Number of images of the current document. */
    var imagesCount: Int
        get() = prefs.getInt(IMAGES_COUNT, 0)
        set(value) = prefs.edit().putInt(IMAGES_COUNT, value).apply()

    /** Whether the capture screen closes after a submit; defaults to settings.afterScanCloseCameraIsOn. */
    var afterCaptureCloseView: Boolean
        get() = prefs.getBoolean(AFTER_CAPTURE_CLOSE_VIEW, TortavikLensHelper.settings.afterScanCloseCameraIsOn)
        set(value) = prefs.edit().putBoolean(AFTER_CAPTURE_CLOSE_VIEW, value).apply()

    /** The upload regions as JSON, or null before any were stored. */
    var uploadRegionsJson: String?
        get() = prefs.getString(UPLOAD_REGIONS_JSON, null)
        set(value) = prefs.edit().putString(UPLOAD_REGIONS_JSON, value).apply()

    /** Whether the torch turns on by itself in dark scenes; defaults to settings.autoLightDetectionIsOn. */
    var autoLightDetection: Boolean
        get() = prefs.getBoolean(AUTO_LIGHT_DETECTION, TortavikLensHelper.settings.autoLightDetectionIsOn)
        set(value) = prefs.edit().putBoolean(AUTO_LIGHT_DETECTION, value).apply()

    /**
     * Whether documents are detected and cropped automatically in preview and captured frames;
     * defaults to settings.autoDocDetectionAndCropIsOn.
     */
    var autoDocumentDetectCrop: Boolean
        get() = prefs.getBoolean(AUTO_DOCUMENT_DETECT_CROP, TortavikLensHelper.settings.autoDocDetectionAndCropIsOn)
        set(value) = prefs.edit().putBoolean(AUTO_DOCUMENT_DETECT_CROP, value).apply()

    /** Whether documents are captured without a shutter press. */
    var handsFreeDocumentCapture: Boolean
        get() = prefs.getBoolean(HANDS_FREE_DOCUMENT_CAPTURE, false)
        set(value) = prefs.edit().putBoolean(HANDS_FREE_DOCUMENT_CAPTURE, value).apply()

    /** Stores the last measured upload speed, e.g. "1.25 Mbps". */
    fun setUploadingSpeed(speed: String) {
        prefs.edit().putString(UPLOADING_SPEED, speed).apply()
    }

    /** Stores the duration of the last upload, e.g. "1500 ms". */
    fun setUploadingTime(time: String) {
        prefs.edit().putString(UPLOADING_TIME, time).apply()
    }

    /** A random id for this installation, created on first use and kept afterwards. */
    fun getUuid(): String {
        prefs.getString(UUID_KEY, null)?.let { return it }
        val uuid = UUID.randomUUID().toString()
        prefs.edit().putString(UUID_KEY, uuid).apply()
        return uuid
    }

    private companion object {
        const val PREFERENCES_NAME = "lens_preferences"
        const val GALLERY_COUNTER = "gallery_counter"
        const val IMAGES_COUNT = "images_count"
        const val AFTER_CAPTURE_CLOSE_VIEW = "after_capture_close_view"
        const val UPLOAD_REGIONS_JSON = "upload_regions_json"
        const val AUTO_LIGHT_DETECTION = "auto_light_detection"
        const val AUTO_DOCUMENT_DETECT_CROP = "auto_document_detect_crop"
        const val HANDS_FREE_DOCUMENT_CAPTURE = "hands_free_document_capture"
        const val UPLOADING_SPEED = "uploading_speed"
        const val UPLOADING_TIME = "uploading_time"
        const val UUID_KEY = "uuid"
    }
}
