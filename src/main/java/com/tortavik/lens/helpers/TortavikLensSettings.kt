package com.tortavik.lens.helpers

import android.util.Log
import androidx.fragment.app.Fragment
import com.tortavik.lens.helpers.models.Category
import com.tortavik.lens.helpers.models.CustomerProject
import com.tortavik.lens.helpers.models.Job
import com.tortavik.lens.helpers.models.Tag
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds every Lens option with its default. A fresh instance is the baseline that
 * initWithJsonObject overwrites key by key, so changing a default here changes the result for any
 * JSON that omits that key.
 */
class TortavikLensSettings{

    var accentColor: String = "#005AC1"
    var accentDarkColor = "#DBE2F9"
    var afterScanCloseCameraIsOn = true
    var allowSubmitLowQualityDocsIsOn = true
    var allowSubmitUndetectedDocsIsOn = true
    var anyDocumentTemplate = ""
    var anyDocumentType: AnyDocumentType? = null
    var appVersion: String? = null
    var attachDocumentMode = false
    var autoCaptureFrameConfidence: Int = 10
    var autoCaptureIsOn: Boolean = false
    var autoCaptureMarginRatio = 0.0
    var autoCaptureOtherIsOn = true
    var autoCropBrowserIsOn: Boolean = false
    var autoCropGalleryIsOn: Boolean = false
    var autoDeleteAfterProcessing = false
    var autoDeleteLocalResourcesAfterProcessing = true
    var autoDocDetectionAndCropIsOn = true
    var autoLightDetectionIsOn = true
    var autoRotateIsOn: Boolean = false
    var autoSkewCorrectionIsOn: Boolean = false
    var autoSubmitDocumentOnCapture = false
    var autoTagDeviceId: Boolean = false
    var autoTagLensVersion: Boolean = false
    var autoTagPlatform: Boolean = false
    var autoTagSource: Boolean = false
    var awsRegion: String? = null
    var backgroundColorConfirmationScreen: String = "#000000"
    var backgroundDarkColorConfirmationScreen: String = "#000000"
    var backupDocsToGallery = true
    var barcodeExtractionIsOn = false
    var blurDetectionInAutocaptureIsOn = false
    var blurDetectionIsOn = true
    var boostModeIsOn = false
    var boundingBoxesIsOn = false
    var brandImage: Int? = null
    var browseDocumentDetectorIsOn = true
    var browseIsOn = true
    var browseOtherIsOn = false
    var cameraProcessingMode: CameraProcessingMode? = CameraProcessingMode.Document
    var categories: ArrayList<String>? = null
    var categoriesList: List<Category>? = null
    var category: Category? = null
    var checksBackIsOn: Boolean = false
    var checksBackIsRequired: Boolean = false
    var cleanBorderIsOn = false
    var closeCameraOnSubmit = true
    var computeIsOn = true
    var confidenceDetailsIsOn = false
    var coreTags: List<Tag>? = null
    var costCode: Job? = null
    var costCodes: List<Job>? = null
    var creditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal
    var creditCardDetectCardCVC: Boolean = true
    var creditCardDetectCardDate: Boolean = true
    var creditCardDetectCardHolderName: Boolean = true
    var creditCardDetectCardNumber: Boolean = true
    var creditCardMarginBottom = 0
    var creditCardMarginTop = 100
    var customer: CustomerProject? = null
    var customers: List<CustomerProject>? = null
    var dataExtractionEngine: ExtractionEngine = ExtractionEngine.TortavikCloudAPI
    var defaultSelectedDocumentType: DocumentType? = null
    var detectBlurResponseIsOn = false
    var deviceUserUuid: String = ""
    var dewarpingIsOn = false
    var dialogLeftButtonTextColor: String? = null
    var dialogLeftButtonTextColorDark: String? = null
    var dialogMessageColor: String? = null
    var dialogMessageColorDark: String? = null
    var dialogRightButtonBackgroundColor: String? = null
    var dialogRightButtonBackgroundColorDark: String? = null
    var dialogRightButtonTextColor: String? = null
    var dialogRightButtonTextColorDark: String? = null
    var dictateIsOn = true
    /**
     * Eight hex digits, so in Android's #AARRGGBB form the leading 96 is the alpha channel: 0x96 =
     * 150 of 255, about 59% opaque, with the same fill in light and dark themes.
     */
    var docDetectFillUIColor: String = "#9653BF8A"
    var docDetectFillUIColorDark: String = "#9653BF8A"
    var docDetectStrokeUIColor: String? = null
    var docDetectStrokeUIColorDark: String? = null
    var documentTypes: ArrayList<DocumentType>? = null
    var documentTypesTextColor: String? = null
    var documentTypesTextColorDark: String? = null
    var emailCCDomain = "mail.example"
    var emailCCIsOn = true
    var enableScreenshots = true
    var externalId = ""
    var floatMenu: Boolean = true
    var font = ""
    var fraudDetectionIsOn: Boolean = false
    var gpuIsOn = true
    var galleryDocumentDetectorIsOn = true
    var galleryIcon: Boolean = false
    var galleryIsOn = true
    var galleryMultipleSelectionIsOn: Boolean = false
    var galleryOtherIsOn = true
    var glareDetectionIsOn = true
    var ignoreRemoteSettings: Boolean = false
    var isProduction = true
    var isReactNative = false
    var isReimbursableDefault: Boolean = false
    var locationServicesIsOn: Boolean = false
    var manualCropIsOn = true
    var moreMenuIsOn = true
    var moreSettingsMenuIsOn = true
    var multipleDocumentsIsOn = true
    var multiplePagesCaptureIsOn = true
    var noCompressOnWifi: Boolean = false
    var notes: String? = null
    /**
     * The default comes from the Keys entry rather than a literal, so the channel name and that
     * constant cannot drift apart.
     */
    var notificationChannelName: String = Keys.NOTIFICATION_CHANNEL_NAME.value
    var ocrRegex: String? = null
    var ocrViewCornerRadius: Int? = 20
    var ocrViewHeight: Int? = 8
    var ocrViewWidth: Int? = 85
    var originalImageMaxSizeInMB: Float? = 2.5f
    var packageMaxScans: Int? = 5
    var parseAddressIsOn: Boolean = false
    var pdfEditIsOn: Boolean = true
    var pdfFormatIsOn: Boolean = true
    var pdfMaxSizeInMB = 10
    var pdfPreviewIsOn = false
    var primaryColor: String = "#005AC1"
    var primaryDarkColor = "#ADC6FF"
    var receiptId = ""
    var returnStitchedPDF = false
    var rotateDocIsOn = true
    var saveLogsIsOn = true
    var secondaryColor = "#DBE2F9"
    var secondaryDarkColor = "#3F4759"
    var showDocumentTypes: Boolean = false
    var showGuideCounter = 0
    var showLCDIsNotAllowed: Boolean = false
    var showInfoButton: Fragment? = null
    var showNoDocumentDetectedWarning = true
    var showStitchCounterNumber: Boolean = false
    var shareLogsIsOn: Boolean = false
    var softBinarizationIsOn: Boolean = false
    var stitchIsOn: Boolean = true
    var stitchOtherIsOn: Boolean = false
    var stitchTitleIsOn = false
    var stitchedPDFPixelDensityMultiplier: Float? = 2.0f
    var submitButtonBackgroundColor: String = "#005AC1"
    var submitButtonBackgroundColorDark: String = "#005AC1"
    var submitButtonBorderColor: String = "#005AC1"
    var submitButtonBorderColorDark: String = "#005AC1"
    var submitButtonCornerRadius: Int = 30
    var submitButtonFontColor: String = "#FFFFFF"
    var submitButtonFontColorDark: String = "#FFFFFF"
    var submitWithoutClose: Boolean = false
    var switchCameraIsOn = false
    var tags: ArrayList<String>? = null
    var tagsSelected: List<String>? = null
    var toolbarIconsColor: String = "#4A454A"
    var toolbarIconsDarkColor: String = "#CEC6D6"
    var tryAgainLightIsOn: Boolean = false
    var usesAlternativeOCRModel: Boolean = false
    var webhookIsOn: Boolean = false
    var zoomIsOn = true

    /**
     * Enum describing what types of extraction engine is used for documents
     */
    enum class ExtractionEngine {
        TortavikCloudAPI,
        TortavikInApp,
        None
    }

    /**
     * Enum describing what type of cameras are used for capturing and processing documents.
     * Document is the default mode.
     */
    enum class CameraProcessingMode {
        Document,
        Card
    }

    /**
     * Enum describing what mode of camera for auto capturing are used when capturing credit cards
     */
    enum class CreditCardAutoCaptureMode {
        Speed,
        Normal,
        Accuracy
    }

    /**
     * Builds a new settings object from a JSON object
     * @param json JSONObject holding the settings
     */
    @Throws(JSONException::class)
    fun initWithJsonObject(json: JSONObject) : TortavikLensSettings {
        // Parsing fills a new object and never reads or changes the one this is called on, so the
        // receiver's own field values have no effect on the result. Absent or unreadable keys
        // leave the field initializer defaults in place. Each shown key catches its own
        // exceptions, so a bad value there never surfaces as the declared JSONException.
        val settings = TortavikLensSettings()
        // The parts run in this order on the same object, so if two parts ever set the same field,
        // the later call wins.
        json.firstPartSettings(settings)
        json.secondPartSettings(settings)
        json.thirdPartSettings(settings)
        json.fourPartSettings(settings)
        json.fifthPartSettings(settings)
        json.sixthPartSettings(settings)
        json.seventhPartSettings(settings)
        json.eighthPartSettings(settings)
        json.ninthPartSettings(settings)
        return settings
    }

    // Each setting is read from its camel-case key, or else from its snake-case key;
    // a value of the wrong type is logged and skipped.
    private fun JSONObject.firstPartSettings(settings: TortavikLensSettings){
        // The camel-case key takes precedence. When it is present the snake-case key is never
        // read, even if the camel value has the wrong type and the snake value would have parsed.
        // For example, {"a":"x","a_b":true}-style pairs keep the default.
        Keys.ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    // org.json getBoolean also accepts the strings "true" and "false" in any
                    // letter case. Anything else, including a number or JSON null, throws, and the
                    // field keeps its default.
                    settings.allowSubmitLowQualityDocsIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.allowSubmitLowQualityDocsIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                // Catching every exception per key keeps one bad value from aborting the remaining
                // keys. Only a debug log records that the value was skipped.
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.ALLOW_SUBMIT_UNDETECTED_DOC_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.allowSubmitUndetectedDocsIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.allowSubmitUndetectedDocsIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.ACCENT_COLOR.let { key ->
            try {
                if (has(key.value)) {
                    // getString turns a non-string value into text, so a number such as 5 is
                    // stored as the colour "5". No colour format check happens at this point.
                    settings.accentColor = getString(key.value)
                } else if (has(key.snakeValue)) {
                    settings.accentColor = getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): " + e.message)
            }
        }

        Keys.ACCENT_DARK_COLOR.let { key ->
            try {
                if (has(key.value)) {
                    settings.accentDarkColor = getString(key.value)
                } else if (has(key.snakeValue)) {
                    settings.accentDarkColor = getString(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): " + e.message)
            }
        }

        Keys.AFTER_SCAN_CLOSE_CAMERA_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.afterScanCloseCameraIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.afterScanCloseCameraIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.AUTO_CAPTURE_FRAME_CONFIDENCE.let { key ->
            try {
                if (has(key.value)) {
                    // getInt accepts a numeric string and truncates a fractional number: both 10.9
                    // and "10" give 10. A non-numeric string throws and the default of 10 stays.
                    settings.autoCaptureFrameConfidence = getInt(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoCaptureFrameConfidence = getInt(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasInt(): " + e.message)
            }
        }

        Keys.AUTO_CAPTURE_MARGIN_RATIO.let { key ->
            try {
                if (has(key.value)) {
                    // getDouble also takes numeric strings, so "0.1" gives 0.1, and an integer 1
                    // becomes 1.0.
                    settings.autoCaptureMarginRatio = getDouble(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoCaptureMarginRatio = getDouble(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasDouble(): " + e.message)
            }
        }

        Keys.AUTO_CAPTURE_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.autoCaptureIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoCaptureIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.AUTO_CAPTURE_OTHER_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.autoCaptureOtherIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoCaptureOtherIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.AUTO_DOC_DETECTION_AND_CROP_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.autoDocDetectionAndCropIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoDocDetectionAndCropIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.AUTO_SKEW_CORRECTION_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.autoSkewCorrectionIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoSkewCorrectionIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.AUTO_DELETE_AFTER_PROCESSING.let { key ->
            try {
                if (has(key.value)) {
                    settings.autoDeleteAfterProcessing = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoDeleteAfterProcessing = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.AUTO_LIGHT_DETECTION_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.autoLightDetectionIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoLightDetectionIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.AUTO_TAG_SOURCE.let { key ->
            try {
                if (has(key.value)) {
                    settings.autoTagSource = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.autoTagSource = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.BOOST_MODE_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.boostModeIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.boostModeIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.BOUNDING_BOXES_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.boundingBoxesIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.boundingBoxesIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.BLUR_DETECTION_IN_AUTOCAPTURE_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.blurDetectionInAutocaptureIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.blurDetectionInAutocaptureIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.BLUR_DETECTION_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.blurDetectionIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.blurDetectionIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.BRAND_IMAGE.let { key ->
            try {
                if (has(key.value)) {
                    // brandImage stays null when the key is absent or its value is not numeric. A
                    // value of 0 is stored as 0, not treated as missing, so null is the only "no
                    // image" state this parse produces.
                    settings.brandImage = getInt(key.value)
                } else if (has(key.snakeValue)) {
                    settings.brandImage = getInt(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasInt(): " + e.message)
            }
        }

        Keys.BACK_UP_DOCS_TO_GALLERY.let { key ->
            try {
                if (has(key.value)) {
                    settings.backupDocsToGallery = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.backupDocsToGallery = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }

        Keys.COMPUTE_IS_ON.let { key ->
            try {
                if (has(key.value)) {
                    settings.computeIsOn = getBoolean(key.value)
                } else if (has(key.snakeValue)) {
                    settings.computeIsOn = getBoolean(key.snakeValue)
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
    }

}
