package com.tortavik.lens.helpers

import android.util.Log
import org.json.JSONObject

// TortavikLensSettings: An object that represents settings for the Tortavik Lens activity
// - Note: Settings are optional, hence default values are set
public class TortavikLensSettings {

    /**
     * These defaults apply whenever a key is absent or unreadable. Changing one changes behaviour
     * for every caller that leaves the setting out.
     */
    private var returnStitchedPDF: Boolean = false
    private var rotateDocIsOn: Boolean = true
    private var saveLogsIsOn: Boolean = true
    /**
     * Colors are kept as "#RRGGBB" strings, the same format the JSON is expected to supply.
     */
    private var secondaryColor: String = "#DBE2F9"
    private var secondaryDarkColor: String = "#3F4759"
    private var shareLogsIsOn: Boolean = false
    private var stitchIsOn: Boolean = true
    private var showStitchCounterNumber: Boolean = false
    private var showDocumentTypes: Boolean = false
    private var showGuideCounter: Int = 0
    private var showLCDIsNotAllowed: Boolean = false
    /**
     * This field is nullable, but the reader below only ever assigns it a non-null number.
     */
    private var stitchedPDFPixelDensityMultiplier: Float? = 2.0f
    private var stitchOtherIsOn: Boolean = false
    private var stitchTitleIsOn: Boolean = false
    private var submitWithoutClose: Boolean = false
    private var switchCameraIsOn: Boolean = false
    private var submitButtonBackgroundColor: String = "#005AC1"

    // Reads the later settings into the given instance, trying the camel-case key first and
    // then the snake-case key. A value of the wrong type is logged and skipped.
    private fun JSONObject.sixthPartSettings(settings: TortavikLensSettings) {
        val rotateDocKey = Keys.ROTATE_DOC_IS_ON
        // Each key has its own try block, so a bad value for one setting does not stop the ones
        // after it. When a read fails, the field keeps whatever it held before, which is the
        // declared default on a fresh instance.
        try {
            // The camel-case key wins. If both spellings are present, the snake-case value is
            // never read, even when the camel-case value is the one that fails to parse.
            if (has(rotateDocKey.value)) {
                settings.rotateDocIsOn = getBoolean(rotateDocKey.value)
            } else if (has(rotateDocKey.snakeValue)) {
                settings.rotateDocIsOn = getBoolean(rotateDocKey.snakeValue)
            }
        } catch (e: Exception) {
            // Only the exception message is logged, at debug level, and the parse carries on with
            // the next key.
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val returnStitchedPdfKey = Keys.RETURN_STITCHED_PDF
        try {
            if (has(returnStitchedPdfKey.value)) {
                settings.returnStitchedPDF = getBoolean(returnStitchedPdfKey.value)
            } else if (has(returnStitchedPdfKey.snakeValue)) {
                settings.returnStitchedPDF = getBoolean(returnStitchedPdfKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val saveLogsKey = Keys.SAVE_LOGS_IS_ON
        try {
            if (has(saveLogsKey.value)) {
                settings.saveLogsIsOn = getBoolean(saveLogsKey.value)
            } else if (has(saveLogsKey.snakeValue)) {
                settings.saveLogsIsOn = getBoolean(saveLogsKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val secondaryColorKey = Keys.SECONDARY_COLOR
        try {
            if (has(secondaryColorKey.value)) {
                // The string is stored exactly as given. It is not checked for a valid hex color,
                // so a malformed value only shows up where the color is parsed.
                settings.secondaryColor = getString(secondaryColorKey.value)
            } else if (has(secondaryColorKey.snakeValue)) {
                settings.secondaryColor = getString(secondaryColorKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): ${e.message}")
        }
        val secondaryDarkColorKey = Keys.SECONDARY_DARK_COLOR
        try {
            if (has(secondaryDarkColorKey.value)) {
                settings.secondaryDarkColor = getString(secondaryDarkColorKey.value)
            } else if (has(secondaryDarkColorKey.snakeValue)) {
                settings.secondaryDarkColor = getString(secondaryDarkColorKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): ${e.message}")
        }
        val shareLogsKey = Keys.SHARE_LOGS_IS_ON
        try {
            if (has(shareLogsKey.value)) {
                settings.shareLogsIsOn = getBoolean(shareLogsKey.value)
            } else if (has(shareLogsKey.snakeValue)) {
                settings.shareLogsIsOn = getBoolean(shareLogsKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val stitchKey = Keys.STITCH_IS_ON
        try {
            if (has(stitchKey.value)) {
                settings.stitchIsOn = getBoolean(stitchKey.value)
            } else if (has(stitchKey.snakeValue)) {
                settings.stitchIsOn = getBoolean(stitchKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val stitchCounterKey = Keys.SHOW_STITCH_COUNTER_NUMBER
        try {
            if (has(stitchCounterKey.value)) {
                settings.showStitchCounterNumber = getBoolean(stitchCounterKey.value)
            } else if (has(stitchCounterKey.snakeValue)) {
                settings.showStitchCounterNumber = getBoolean(stitchCounterKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val documentTypesKey = Keys.SHOW_DOCUMENT_TYPES
        try {
            if (has(documentTypesKey.value)) {
                settings.showDocumentTypes = getBoolean(documentTypesKey.value)
            } else if (has(documentTypesKey.snakeValue)) {
                settings.showDocumentTypes = getBoolean(documentTypesKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val guideCounterKey = Keys.SHOW_GUIDE_COUNTER
        try {
            if (has(guideCounterKey.value)) {
                // getInt accepts any JSON number or numeric string and truncates it toward zero,
                // so 2.7 is stored as 2. Nothing here checks the range, so a negative count is
                // kept as given.
                settings.showGuideCounter = getInt(guideCounterKey.value)
            } else if (has(guideCounterKey.snakeValue)) {
                settings.showGuideCounter = getInt(guideCounterKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasInt(): ${e.message}")
        }
        val lcdNotAllowedKey = Keys.SHOW_LCD_NOT_ALLOWED
        try {
            if (has(lcdNotAllowedKey.value)) {
                settings.showLCDIsNotAllowed = getBoolean(lcdNotAllowedKey.value)
            } else if (has(lcdNotAllowedKey.snakeValue)) {
                settings.showLCDIsNotAllowed = getBoolean(lcdNotAllowedKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val pixelDensityKey = Keys.STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER
        try {
            if (has(pixelDensityKey.value)) {
                // The JSON number is read as a double and narrowed to Float, so extra precision is
                // dropped. A JSON null or a non-numeric value throws and is logged, so this field
                // never becomes null here even though its type allows it.
                settings.stitchedPDFPixelDensityMultiplier = getDouble(pixelDensityKey.value).toFloat()
            } else if (has(pixelDensityKey.snakeValue)) {
                settings.stitchedPDFPixelDensityMultiplier = getDouble(pixelDensityKey.snakeValue).toFloat()
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasDouble(): ${e.message}")
        }
        val stitchOtherKey = Keys.STITCH_OTHER_IS_ON
        try {
            if (has(stitchOtherKey.value)) {
                settings.stitchOtherIsOn = getBoolean(stitchOtherKey.value)
            } else if (has(stitchOtherKey.snakeValue)) {
                settings.stitchOtherIsOn = getBoolean(stitchOtherKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val stitchTitleKey = Keys.STITCH_TITLE_IS_ON
        try {
            if (has(stitchTitleKey.value)) {
                settings.stitchTitleIsOn = getBoolean(stitchTitleKey.value)
            } else if (has(stitchTitleKey.snakeValue)) {
                settings.stitchTitleIsOn = getBoolean(stitchTitleKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val submitWithoutCloseKey = Keys.SUBMIT_WITHOUT_CLOSE
        try {
            if (has(submitWithoutCloseKey.value)) {
                settings.submitWithoutClose = getBoolean(submitWithoutCloseKey.value)
            } else if (has(submitWithoutCloseKey.snakeValue)) {
                settings.submitWithoutClose = getBoolean(submitWithoutCloseKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val switchCameraKey = Keys.SWITCH_CAMERA
        try {
            if (has(switchCameraKey.value)) {
                settings.switchCameraIsOn = getBoolean(switchCameraKey.value)
            } else if (has(switchCameraKey.snakeValue)) {
                settings.switchCameraIsOn = getBoolean(switchCameraKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
        }
        val submitBackgroundKey = Keys.SUBMIT_BUTTON_BACKGROUND_COLOR
        try {
            if (has(submitBackgroundKey.value)) {
                settings.submitButtonBackgroundColor = getString(submitBackgroundKey.value)
            } else if (has(submitBackgroundKey.snakeValue)) {
                settings.submitButtonBackgroundColor = getString(submitBackgroundKey.snakeValue)
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasString(): ${e.message}")
        }
    }
}
