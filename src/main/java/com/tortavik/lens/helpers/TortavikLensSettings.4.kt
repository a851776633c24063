package com.tortavik.lens.helpers

import android.util.Log
import org.json.JSONObject

/**
 * Holds the lens settings with their defaults. Only fields whose key is present in the JSON are
 * replaced, so a missing key keeps the default.
 */
class TortavikLensSettings {
    var ocrRegex: String? = null
    /**
     * Nullable, but the reader below only ever assigns a non-null Int from getInt, so it never
     * sets this to null.
     */
    var packageMaxScans: Int? = 5

    // Default values
    var locationServicesIsOn: Boolean = false
    var moreMenuIsOn: Boolean = true
    var moreSettingsMenuIsOn: Boolean = true
    var multipleDocumentsIsOn: Boolean = true
    var multiplePagesCaptureIsOn: Boolean = true
    var originalImageMaxSizeInMB: Float? = 2.5f
    var ocrViewCornerRadius: Int? = 20
    var ocrViewHeight: Int? = 8
    var ocrViewWidth: Int? = 85
    var parseAddressIsOn: Boolean = false
    var primaryColor: String = "#005AC1"
    var primaryDarkColor: String = "#ADC6FF"
    var pdfFormatIsOn: Boolean = true
    var pdfEditIsOn: Boolean = true

    /**
     * Private, yet set below on the settings argument. Kotlin private is per class, so another
     * instance's field can be written here.
     */
    private var pdfPreviewIsOn: Boolean = false
    private var pdfMaxSizeInMB: Int = 10

    // Reads each setting by its camel case key first, then by its snake case key;
    // a value of the wrong type is logged and skipped.
    private fun JSONObject.fifthPartSettings(settings: TortavikLensSettings) {
        // Each key has its own try block, so one bad value does not stop the keys after it from
        // being read. A failed get throws before the assignment, so the field keeps its earlier
        // value.
        val locationServicesKey = Keys.LOCATION_SERVICES_IS_ON
        try {
            // The snake case key is only a fallback for an absent camel case key. If the camel
            // case key holds a value of the wrong type, the snake case key is not tried, even when
            // it holds a valid value.
            if (has(locationServicesKey.value)) {
                settings.locationServicesIsOn = getBoolean(locationServicesKey.value)
            } else if (has(locationServicesKey.snakeValue)) {
                settings.locationServicesIsOn = getBoolean(locationServicesKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val moreMenuKey = Keys.MORE_MENU_IS_ON
        try {
            if (has(moreMenuKey.value)) {
                settings.moreMenuIsOn = getBoolean(moreMenuKey.value)
            } else if (has(moreMenuKey.snakeValue)) {
                settings.moreMenuIsOn = getBoolean(moreMenuKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val moreSettingsMenuKey = Keys.MORE_SETTINGS_MENU_IS_ON
        try {
            if (has(moreSettingsMenuKey.value)) {
                settings.moreSettingsMenuIsOn = getBoolean(moreSettingsMenuKey.value)
            } else if (has(moreSettingsMenuKey.snakeValue)) {
                settings.moreSettingsMenuIsOn = getBoolean(moreSettingsMenuKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val multipleDocumentsKey = Keys.MULTIPLE_DOCUMENTS_IS_ON
        try {
            if (has(multipleDocumentsKey.value)) {
                settings.multipleDocumentsIsOn = getBoolean(multipleDocumentsKey.value)
            } else if (has(multipleDocumentsKey.snakeValue)) {
                settings.multipleDocumentsIsOn = getBoolean(multipleDocumentsKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val multiplePagesCaptureKey = Keys.MULTIPLE_PAGES_CAPTURE_IS_ON
        try {
            if (has(multiplePagesCaptureKey.value)) {
                settings.multiplePagesCaptureIsOn = getBoolean(multiplePagesCaptureKey.value)
            } else if (has(multiplePagesCaptureKey.snakeValue)) {
                settings.multiplePagesCaptureIsOn = getBoolean(multiplePagesCaptureKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val originalImageMaxSizeKey = Keys.ORIGINAL_IMAGE_MAX_SIZE_IN_MB
        try {
            if (has(originalImageMaxSizeKey.value)) {
                // The double is narrowed to Float. A value such as 2.5 keeps its value exactly,
                // while one with more significant digits than a Float holds is rounded.
                settings.originalImageMaxSizeInMB = getDouble(originalImageMaxSizeKey.value).toFloat()
            } else if (has(originalImageMaxSizeKey.snakeValue)) {
                settings.originalImageMaxSizeInMB = getDouble(originalImageMaxSizeKey.snakeValue).toFloat()
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasDouble(): " + e.message)
        }

        val ocrRegexKey = Keys.OCR_REGEX
        try {
            if (has(ocrRegexKey.value)) {
                // The pattern is stored as given and is not compiled or checked here.
                settings.ocrRegex = getString(ocrRegexKey.value)
            } else if (has(ocrRegexKey.snakeValue)) {
                settings.ocrRegex = getString(ocrRegexKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }

        val ocrViewCornerRadiusKey = Keys.OCR_VIEW_CORNER_RADIUS
        try {
            if (has(ocrViewCornerRadiusKey.value)) {
                // getInt drops any fraction, e.g. 20.9 becomes 20, in the same way as the view
                // height, view width and max scans.
                settings.ocrViewCornerRadius = getInt(ocrViewCornerRadiusKey.value)
            } else if (has(ocrViewCornerRadiusKey.snakeValue)) {
                settings.ocrViewCornerRadius = getInt(ocrViewCornerRadiusKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasInt(): " + e.message)
        }

        val ocrViewHeightKey = Keys.OCR_VIEW_HEIGHT
        try {
            if (has(ocrViewHeightKey.value)) {
                settings.ocrViewHeight = getInt(ocrViewHeightKey.value)
            } else if (has(ocrViewHeightKey.snakeValue)) {
                settings.ocrViewHeight = getInt(ocrViewHeightKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasInt(): " + e.message)
        }

        val ocrViewWidthKey = Keys.OCR_VIEW_WIDTH
        try {
            if (has(ocrViewWidthKey.value)) {
                settings.ocrViewWidth = getInt(ocrViewWidthKey.value)
            } else if (has(ocrViewWidthKey.snakeValue)) {
                settings.ocrViewWidth = getInt(ocrViewWidthKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasInt(): " + e.message)
        }

        val packageMaxScansKey = Keys.PACKAGE_MAX_SCANS
        try {
            if (has(packageMaxScansKey.value)) {
                settings.packageMaxScans = getInt(packageMaxScansKey.value)
            } else if (has(packageMaxScansKey.snakeValue)) {
                settings.packageMaxScans = getInt(packageMaxScansKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasInt(): " + e.message)
        }

        val parseAddressKey = Keys.PARSE_ADDRESS_IS_ON
        try {
            if (has(parseAddressKey.value)) {
                settings.parseAddressIsOn = getBoolean(parseAddressKey.value)
            } else if (has(parseAddressKey.snakeValue)) {
                settings.parseAddressIsOn = getBoolean(parseAddressKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val pdfFormatKey = Keys.PDF_FORMAT_IS_ON
        try {
            if (has(pdfFormatKey.value)) {
                settings.pdfFormatIsOn = getBoolean(pdfFormatKey.value)
            } else if (has(pdfFormatKey.snakeValue)) {
                settings.pdfFormatIsOn = getBoolean(pdfFormatKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val pdfEditKey = Keys.PDF_EDIT_IS_ON
        try {
            if (has(pdfEditKey.value)) {
                settings.pdfEditIsOn = getBoolean(pdfEditKey.value)
            } else if (has(pdfEditKey.snakeValue)) {
                settings.pdfEditIsOn = getBoolean(pdfEditKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val pdfMaxSizeKey = Keys.PDF_MAX_SIZE_IN_MB
        try {
            if (has(pdfMaxSizeKey.value)) {
                // Read with getInt, so a fractional size is cut, e.g. 10.7 becomes 10. The
                // original image size below is read as a double and keeps its fraction.
                settings.pdfMaxSizeInMB = getInt(pdfMaxSizeKey.value)
            } else if (has(pdfMaxSizeKey.snakeValue)) {
                settings.pdfMaxSizeInMB = getInt(pdfMaxSizeKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasInt(): " + e.message)
        }

        val pdfPreviewKey = Keys.PDF_PREVIEW_IS_ON
        try {
            if (has(pdfPreviewKey.value)) {
                settings.pdfPreviewIsOn = getBoolean(pdfPreviewKey.value)
            } else if (has(pdfPreviewKey.snakeValue)) {
                settings.pdfPreviewIsOn = getBoolean(pdfPreviewKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }

        val primaryColorKey = Keys.PRIMARY_COLOR
        try {
            if (has(primaryColorKey.value)) {
                // The colour string is stored as given, and its form is not checked here.
                settings.primaryColor = getString(primaryColorKey.value)
            } else if (has(primaryColorKey.snakeValue)) {
                settings.primaryColor = getString(primaryColorKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }

        val primaryDarkColorKey = Keys.PRIMARY_DARK_COLOR
        try {
            if (has(primaryDarkColorKey.value)) {
                settings.primaryDarkColor = getString(primaryDarkColorKey.value)
            } else if (has(primaryDarkColorKey.snakeValue)) {
                settings.primaryDarkColor = getString(primaryDarkColorKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
    }

}
