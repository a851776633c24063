package com.tortavik.lens.helpers

import android.util.Log
import org.json.JSONObject

class TortavikLensSettings {

    /**
     *  private extension to find string/boolean values from the given JSONObject by using the [Keys].
     *  The camel-case key is tried first, then the snake-case key.
     */
    private fun JSONObject.fourPartSettings(settings: TortavikLensSettings) {

        // Camel-case key wins when both forms are present. If it holds a value of the wrong type,
        // the exception is caught and the snake-case key is not tried.
        fun JSONObject.doIfHasString(key: Keys, execute: (String) -> Unit) {
            try {
                if (this.has(key.value)) {
                    execute(this.getString(key.value))
                } else if (this.has(key.snakeValue)) {
                    execute(this.getString(key.snakeValue))
                }
            } catch (e: Exception) {
                // A read failure is only logged, so the setting keeps its current value and the
                // remaining keys are still applied.
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }

        fun JSONObject.doIfHasBoolean(key: Keys, execute: (Boolean) -> Unit) {
            try {
                if (this.has(key.value)) {
                    execute(this.getBoolean(key.value))
                } else if (this.has(key.snakeValue)) {
                    execute(this.getBoolean(key.snakeValue))
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }

        // Each key writes a different property, so call order doesn't matter. Keys absent from the
        // JSON leave the defaults below untouched. Properties with a private setter are assignable
        // here only because this extension is declared inside the class.
        doIfHasString(Keys.DOC_DETECT_FILL_COLOR) { settings.docDetectFillUIColor = it }
        doIfHasString(Keys.DOC_DETECT_STROKE_COLOR) { settings.docDetectStrokeUIColor = it }
        doIfHasBoolean(Keys.EMAIL_CC_IS_ON) { settings.emailCCIsOn = it }
        doIfHasString(Keys.EMAIL_CC_DOMAIN) { settings.emailCCDomain = it }
        doIfHasString(Keys.EXTERNAL_ID) { settings.externalId = it }
        doIfHasBoolean(Keys.MANUAL_CROP_IS_ON) { settings.manualCropIsOn = it }
        doIfHasString(Keys.NOTIFICATION_CHANNEL_NAME) { settings.notificationChannelName = it }
        doIfHasBoolean(Keys.FRAUD_DETECTION_IS_ON) { settings.fraudDetectionIsOn = it }
        doIfHasBoolean(Keys.GALLERY_DOCUMENT_DETECTOR_IS_ON) { settings.galleryDocumentDetectorIsOn = it }
        doIfHasBoolean(Keys.GALLERY_ICON) { settings.galleryIcon = it }
        doIfHasBoolean(Keys.GALLERY_IS_ON) { settings.galleryIsOn = it }
        doIfHasBoolean(Keys.GALLERY_MULTIPLE_SELECTION_IS_ON) { settings.galleryMultipleSelectionIsOn = it }
        doIfHasBoolean(Keys.GALLERY_OTHER_IS_ON) { settings.galleryOtherIsOn = it }
        doIfHasBoolean(Keys.GPU_IS_ON) { settings.gpuIsOn = it }
        doIfHasString(Keys.ANY_DOCUMENT_TEMPLATE) { settings.anyDocumentTemplate = it }
        doIfHasString(Keys.ANY_DOCUMENT_TYPE) { settings.anyDocumentType = AnyDocumentType.getType(it) }
        doIfHasString(Keys.APP_VERSION) { settings.appVersion = it }
        doIfHasBoolean(Keys.IGNORE_REMOTE_SETTINGS) { settings.ignoreRemoteSettings = it }
        doIfHasBoolean(Keys.IS_REACT_NATIVE) { settings.isReactNative = it }
        doIfHasBoolean(Keys.IS_REIMBURSABLE) { settings.isReimbursableDefault = it }
        doIfHasBoolean(Keys.IS_PRODUCTION) { settings.isProduction = it }
    }

    // Strings
    var appVersion: String? = null
        private set
    var docDetectFillUIColor: String = "#9653BF8A"
    var docDetectStrokeUIColor: String? = null
        private set
    var emailCCDomain: String = "tortavik.cc"
    var externalId: String = ""
    /**
     * The default channel name is the key's own camel-case text.
     */
    var notificationChannelName: String = Keys.NOTIFICATION_CHANNEL_NAME.value
    var anyDocumentTemplate: String = ""
    var anyDocumentType: AnyDocumentType? = null
        private set

    // Booleans
    var emailCCIsOn: Boolean = true
        private set
    var manualCropIsOn: Boolean = true
        private set
    var fraudDetectionIsOn: Boolean = false
        private set
    var galleryDocumentDetectorIsOn: Boolean = true
        private set
    var galleryIcon: Boolean = false
        private set
    var galleryIsOn: Boolean = true
        private set
    var galleryMultipleSelectionIsOn: Boolean = false
        private set
    var galleryOtherIsOn: Boolean = true
        private set
    var gpuIsOn: Boolean = true
        private set

    // Rest of Booleans
    var isProduction: Boolean = true
        private set
    var isReactNative: Boolean = false
        private set
    var isReimbursableDefault: Boolean = false
        private set
    /**
     * Unlike the neighbouring flags, this one keeps a public setter, so callers can change it
     * after parsing.
     */
    var ignoreRemoteSettings: Boolean = false
}
