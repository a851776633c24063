package com.tortavik.lens.helpers

import android.util.Log
import androidx.fragment.app.Fragment
import org.json.JSONObject

class TortavikLensSettings {
    /**
     * These defaults stay in effect for every key missing from the JSON. The nullable colours stay
     * null unless a value is given.
     */
    private var backgroundColorConfirmationScreen = "#000000"
    private var backgroundDarkColorConfirmationScreen = "#000000"
    private var docDetectFillUIColorDark = "#9653BF8A"
    private var docDetectStrokeUIColorDark: String? = null
    private var documentTypesTextColorDark: String? = null
    private var submitButtonBackgroundColorDark = "#005AC1"
    private var submitButtonBorderColorDark = "#005AC1"
    private var submitButtonFontColorDark = "#FFFFFF"
    private var showInfoButton: Fragment? = null
    private var tryAgainLightIsOn = false
    private var font: String = ""
    private var deviceUserUuid: String = ""

    // Reads colour, font, info-button, try-again and device-UUID values from this JSON object
    // into the given settings instance, accepting both camelCase and snake_case keys.
    private fun JSONObject.ninthPartSettings(settings: TortavikLensSettings) {
        // Every setting is read independently, so their order here doesn't matter.
        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.snakeValue) { value ->
            settings.documentTypesTextColorDark = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.snakeValue) { value ->
            settings.submitButtonBackgroundColorDark = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.snakeValue) { value ->
            settings.submitButtonBorderColorDark = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.snakeValue) { value ->
            settings.submitButtonFontColorDark = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.DOC_DETECT_FILL_COLOR_DARK.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.DOC_DETECT_FILL_COLOR_DARK.snakeValue) { value ->
            settings.docDetectFillUIColorDark = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.DOC_DETECT_STROKE_COLOR_DARK.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.DOC_DETECT_STROKE_COLOR_DARK.snakeValue) { value ->
            settings.docDetectStrokeUIColorDark = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.BACKGROUND_COLOR_CONFIRMATION.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.BACKGROUND_COLOR_CONFIRMATION.snakeValue) { value ->
            settings.backgroundColorConfirmationScreen = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.snakeValue) { value ->
            settings.backgroundDarkColorConfirmationScreen = value
        }
        // A Fragment is not a JSON type, so this only matches an object put into the JSONObject
        // directly, never parsed text.
        doIfHasFragment(com.tortavik.lens.helpers.TortavikLensSettings.Keys.SHOW_INFO_BUTTON.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.SHOW_INFO_BUTTON.snakeValue) { value ->
            settings.showInfoButton = value
        }

        doIfHasBoolean(com.tortavik.lens.helpers.TortavikLensSettings.Keys.TRY_AGAIN_LIGHT_IS_ON.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.TRY_AGAIN_LIGHT_IS_ON.snakeValue) { value ->
            settings.tryAgainLightIsOn = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.FONT.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.FONT.snakeValue) { value ->
            settings.font = value
        }

        doIfHasString(com.tortavik.lens.helpers.TortavikLensSettings.Keys.DEVICE_USER_UUID.value,
            com.tortavik.lens.helpers.TortavikLensSettings.Keys.DEVICE_USER_UUID.snakeValue) { value ->
            settings.deviceUserUuid = value
        }
    }

    // Runs the action with the string under the camelCase key, else under the snake_case key;
    // errors are only logged.
    private inline fun JSONObject.doIfHasString(key: String, snakeKey: String, action: (String) -> Unit) {
        try {
            // The camelCase key wins whenever it is present. If its value can't be read, the
            // exception is caught and the snake_case key is never tried.
            if (has(key)) {
                action(getString(key))
            } else if (has(snakeKey)) {
                action(getString(snakeKey))
            }
        } catch (e: Exception) {
            // A failed read leaves the setting at its earlier value. Each key has its own try, so
            // the keys after it still load.
            Log.d("JsonExt", "doIfHasString(): " + e.message)
        }
    }

    // Runs the action with the boolean under the camelCase key, else under the snake_case key;
    // errors are only logged.
    private inline fun JSONObject.doIfHasBoolean(key: String, snakeKey: String, action: (Boolean) -> Unit) {
        try {
            if (has(key)) {
                // getBoolean also accepts the strings "true" and "false" in any case. Any other
                // value throws and is only logged.
                action(getBoolean(key))
            } else if (has(snakeKey)) {
                action(getBoolean(snakeKey))
            }
        } catch (e: Exception) {
            Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
        }
    }

    // Runs the action only if the value under the camelCase key (else the snake_case key) is a Fragment.
    private inline fun JSONObject.doIfHasFragment(key: String, snakeKey: String, action: (Fragment) -> Unit) {
        // No try is needed here because has() ensures get() finds the key. A value that isn't a
        // Fragment is skipped silently, and the snake_case key is then not consulted.
        if (has(key)) {
            (get(key) as? Fragment)?.let(action)
        } else if (has(snakeKey)) {
            (get(snakeKey) as? Fragment)?.let(action)
        }
    }
}
