package com.tortavik.lens.helpers

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

public class TortavikLensSettings {

    // Class/Struct Variables
    private var autoCropBrowserIsOn: Boolean = false
    private var autoTagDeviceId: Boolean = false
    private var autoTagLensVersion: Boolean = false
    private var autoTagPlatform: Boolean = false
    private var barcodeExtractionIsOn: Boolean = false
    private var checksBackIsRequired: Boolean = false
    /**
     * Nullable settings stay null unless their key is present and reads as a string.
     */
    private var dialogLeftButtonTextColor: String? = null
    private var dialogLeftButtonTextColorDark: String? = null
    private var dialogMessageColor: String? = null
    private var dialogMessageColorDark: String? = null
    private var dialogRightButtonBackgroundColor: String? = null
    private var dialogRightButtonBackgroundColorDark: String? = null
    private var dialogRightButtonTextColor: String? = null
    private var dialogRightButtonTextColorDark: String? = null
    private var documentTypesTextColor: String? = null
    private var noCompressOnWifi: Boolean = false
    private var tags: ArrayList<String>? = null
    private var usesAlternativeOCRModel: Boolean = false
    private var webhookIsOn: Boolean = false
    /**
     * These flags default to true, so only an explicit false in the JSON turns them off.
     */
    private var autoDeleteLocalResourcesAfterProcessing: Boolean = true
    private var enableScreenshots: Boolean = true
    private var glareDetectionIsOn: Boolean = true
    private var showNoDocumentDetectedWarning: Boolean = true
    /**
     * These defaults survive whenever the key is missing or its value fails to read.
     */
    private var submitButtonBorderColor: String = "#005AC1"
    private var submitButtonCornerRadius: Int = 30
    private var submitButtonFontColor: String = "#FFFFFF"
    private var toolbarIconsColor: String = "#4A454A"
    private var toolbarIconsDarkColor: String = "#CEC6D6"
    private var zoomIsOn: Boolean = true

    // Each helper reads the value under the camel-case key, or else under the snake-case key,
    // and hands it to block; read errors are only logged.
    private inline fun JSONObject.doIfHasString(key: String, snakeKey: String?, block: (String) -> Unit) {
        // The camel-case key wins when both keys are present; the snake-case key is read only if
        // the camel-case key is missing.
        try {
            if (has(key)) {
                block(getString(key))
            } else if (has(snakeKey)) {
                block(getString(snakeKey))
            }
        } catch (e: Exception) {
            // Any exception in the block is also caught here, including a wrong value type. The
            // target field then keeps its previous value and parsing goes on with the next key.
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
    }

    private inline fun JSONObject.doIfHasInt(key: String, snakeKey: String?, block: (Int) -> Unit) {
        try {
            if (has(key)) {
                block(getInt(key))
            } else if (has(snakeKey)) {
                block(getInt(snakeKey))
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasInt(): " + e.message)
        }
    }

    private inline fun JSONObject.doIfHasBoolean(key: String, snakeKey: String?, block: (Boolean) -> Unit) {
        try {
            if (has(key)) {
                block(getBoolean(key))
            } else if (has(snakeKey)) {
                block(getBoolean(snakeKey))
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
    }

    /**
     * Each element goes through getString. If any element fails, the list is dropped before block
     * runs, so tags stays unchanged rather than taking a partial list.
     */
    private inline fun JSONObject.doIfHasArray(key: String, snakeKey: String?, block: (ArrayList<String>) -> Unit) {
        try {
            if (has(key)) {
                val jsonArray: JSONArray = getJSONArray(key)
                val list = ArrayList<String>()
                for (i in 0 until jsonArray.length()) {
                    list.add(jsonArray.getString(i))
                }
                // An empty JSON array still calls block, so tags becomes an empty list instead of
                // staying null.
                block(list)
            } else if (has(snakeKey)) {
                val jsonArray: JSONArray = getJSONArray(snakeKey)
                val list = ArrayList<String>()
                for (i in 0 until jsonArray.length()) {
                    list.add(jsonArray.getString(i))
                }
                block(list)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasArray(): " + e.message)
        }
    }

    // Private methods
    private fun seventhPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        // Each key has its own try/catch in the helper, so one unreadable value never stops the
        // keys after it. Fields are written on the settings argument, not on this instance.
        json.doIfHasString(Keys.SUBMIT_BUTTON_BORDER_COLOR.value, Keys.SUBMIT_BUTTON_BORDER_COLOR.snakeValue) { success ->
            settings.submitButtonBorderColor = success
        }

        // The JSON value is read with getInt, so a key holding something other than an integer
        // leaves the default of 30 in place.
        json.doIfHasInt(Keys.SUBMIT_BUTTON_CORNER_RADIUS.value, Keys.SUBMIT_BUTTON_CORNER_RADIUS.snakeValue) { success ->
            settings.submitButtonCornerRadius = success
        }

        json.doIfHasString(Keys.SUBMIT_BUTTON_FONT_COLOR.value, Keys.SUBMIT_BUTTON_FONT_COLOR.snakeValue) { success ->
            settings.submitButtonFontColor = success
        }

        // The parsed list replaces any earlier tags as a whole; entries are not merged.
        json.doIfHasArray(Keys.TAGS.value, Keys.TAGS.snakeValue) { success ->
            settings.tags = success
        }

        json.doIfHasString(Keys.TOOLBAR_ICONS_COLOR.value, Keys.TOOLBAR_ICONS_COLOR.snakeValue) { success ->
            settings.toolbarIconsColor = success
        }

        json.doIfHasString(Keys.TOOLBAR_ICONS_DARK_COLOR.value, Keys.TOOLBAR_ICONS_DARK_COLOR.snakeValue) { success ->
            settings.toolbarIconsDarkColor = success
        }

        json.doIfHasBoolean(Keys.ZOOM_IS_ON.value, Keys.ZOOM_IS_ON.snakeValue) { success ->
            settings.zoomIsOn = success
        }

        json.doIfHasString(Keys.DIALOG_MESSAGE_COLOR.value, Keys.DIALOG_MESSAGE_COLOR.snakeValue) { success ->
            settings.dialogMessageColor = success
        }

        json.doIfHasString(Keys.DIALOG_MESSAGE_COLOR_DARK.value, Keys.DIALOG_MESSAGE_COLOR_DARK.snakeValue) { success ->
            settings.dialogMessageColorDark = success
        }

        json.doIfHasString(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR.value, Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR.snakeValue) { success ->
            settings.dialogRightButtonTextColor = success
        }
        // Each dark variant is read from its own key. It is never derived from the light value, so
        // setting only the light colour leaves the dark one null.
        json.doIfHasString(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK.value, Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK.snakeValue) { success ->
            settings.dialogRightButtonTextColorDark = success
        }
        json.doIfHasString(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR.value, Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR.snakeValue) { success ->
            settings.dialogLeftButtonTextColor = success
        }
        json.doIfHasString(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK.value, Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK.snakeValue) { success ->
            settings.dialogLeftButtonTextColorDark = success
        }

        json.doIfHasString(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR.value, Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR.snakeValue) { success ->
            settings.dialogRightButtonBackgroundColor = success
        }
        json.doIfHasString(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK.value, Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK.snakeValue) { success ->
            settings.dialogRightButtonBackgroundColorDark = success
        }

    }

    /**
     * This follows the same rules as seventhPartSettings. A key that is absent or unreadable
     * leaves the field at its declared default.
     */
    private fun eighthPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        json.doIfHasString(Keys.DOCUMENT_TYPES_TEXT_COLOR.value, Keys.DOCUMENT_TYPES_TEXT_COLOR.snakeValue) { success ->
            settings.documentTypesTextColor = success
        }

        json.doIfHasBoolean(Keys.BARCODE_EXTRACTION_IS_ON.value, Keys.BARCODE_EXTRACTION_IS_ON.snakeValue) { success ->
            settings.barcodeExtractionIsOn = success
        }
        json.doIfHasBoolean(Keys.WEBHOOK_IS_ON.value, Keys.WEBHOOK_IS_ON.snakeValue) { success ->
            settings.webhookIsOn = success
        }

        json.doIfHasBoolean(Keys.AUTO_CROP_BROWSER_IS_ON.value, Keys.AUTO_CROP_BROWSER_IS_ON.snakeValue) { success ->
            settings.autoCropBrowserIsOn = success
        }

        // The JSON key is CHECK_BACK_IS_REQUIRED, while the field is checksBackIsRequired. These
        // names differ, so keep them paired when renaming either one.
        json.doIfHasBoolean(Keys.CHECK_BACK_IS_REQUIRED.value, Keys.CHECK_BACK_IS_REQUIRED.snakeValue) { success ->
            settings.checksBackIsRequired = success
        }

        json.doIfHasBoolean(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.value, Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.snakeValue) { success ->
            settings.showNoDocumentDetectedWarning = success
        }

        json.doIfHasBoolean(Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.value, Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.snakeValue) { success ->
            settings.autoDeleteLocalResourcesAfterProcessing = success
        }

        json.doIfHasBoolean(Keys.GLARE_DETECTION_IS_ON.value, Keys.GLARE_DETECTION_IS_ON.snakeValue) { success ->
            settings.glareDetectionIsOn = success
        }

        json.doIfHasBoolean(Keys.NO_COMPRESS_ON_WIFI.value, Keys.NO_COMPRESS_ON_WIFI.snakeValue) { success ->
            settings.noCompressOnWifi = success
        }

        json.doIfHasBoolean(Keys.AUTO_TAG_DEVICE_ID.value, Keys.AUTO_TAG_DEVICE_ID.snakeValue) { success ->
            settings.autoTagDeviceId = success
        }

        json.doIfHasBoolean(Keys.AUTO_TAG_LENS_VERSION.value, Keys.AUTO_TAG_LENS_VERSION.snakeValue) { success ->
            settings.autoTagLensVersion = success
        }

        json.doIfHasBoolean(Keys.AUTO_TAG_PLATFORM.value, Keys.AUTO_TAG_PLATFORM.snakeValue) { success ->
            settings.autoTagPlatform = success
        }

        json.doIfHasBoolean(Keys.USES_ALTERNATIVE_OCR_MODEL.value, Keys.USES_ALTERNATIVE_OCR_MODEL.snakeValue) { success ->
            settings.usesAlternativeOCRModel = success
        }

        json.doIfHasBoolean(Keys.ENABLE_SCREENSHOTS.value, Keys.ENABLE_SCREENSHOTS.snakeValue) { success ->
            settings.enableScreenshots = success
        }
    }
}
