package com.tortavik.lens.helpers

import androidx.fragment.app.Fragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the lens capture and UI options as fields with built-in defaults, and flattens them into
 * one JSONObject in toJSONObject. Most options are private fields. The properties from accentColor
 * on have a public getter and a setter private to this class.
 */
class TortavikLensSettings {
    /** The document categories */
    private var categories: ArrayList<String>? = null
    private var autoCaptureFrameConfidence: Int = 10
    private var creditCardMarginBottom: Int = 0
    /** Default document type to capture */
    private var defaultSelectedDocumentType: DocumentType? = null
    private var documentTypes: ArrayList<DocumentType>? = null
    /**
     * This is non-null with an empty default, so EXTERNAL_ID is always written, as an empty string
     * until a value is set.
     */
    private var externalId: String = ""
    private var isProduction: Boolean = true
    private var isReactNative: Boolean = false
    /** Tags */
    private var tags: ArrayList<String>? = null

    private var autoCaptureIsOn: Boolean = false
    private var autoCaptureMarginRatio: Double = 0.0
    private var autoCaptureOtherIsOn: Boolean = true
    private var autoCropBrowserIsOn: Boolean = false
    private var autoCropGalleryIsOn: Boolean = false
    private var autoDeleteAfterProcessing: Boolean = false
    private var autoDeleteLocalResourcesAfterProcessing: Boolean = true
    private var autoDocDetectionAndCropIsOn: Boolean = true
    private var autoLightDetectionIsOn: Boolean = true
    private var autoRotateIsOn: Boolean = false
    private var autoSkewCorrectionIsOn: Boolean = false
    private var autoSubmitDocumentOnCapture: Boolean = false
    private var autoTagDeviceId: Boolean = false
    private var autoTagLensVersion: Boolean = false
    private var autoTagPlatform: Boolean = false
    private var autoTagSource: Boolean = false
    private var backgroundColorConfirmationScreen: String = "#000000"
    private var backgroundDarkColorConfirmationScreen: String = "#000000"
    private var backupDocsToGallery: Boolean = true
    private var barcodeExtractionIsOn: Boolean = false
    private var blurDetectionInAutocaptureIsOn: Boolean = false
    private var blurDetectionIsOn: Boolean = true
    private var boostModeIsOn: Boolean = false
    private var boundingBoxesIsOn: Boolean = false
    private var brandImage: Int? = null
    private var browseDocumentDetectorIsOn: Boolean = true
    private var browseIsOn: Boolean = true
    private var browseOtherIsOn: Boolean = false
    private var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document
    private var checksBackIsOn: Boolean = false
    private var checksBackIsRequired: Boolean = false
    private var cleanBorderIsOn: Boolean = false
    private var closeCameraOnSubmit: Boolean = true
    private var computeIsOn: Boolean = true
    private var confidenceDetailsIsOn: Boolean = false
    private var creditCardAutoCaptureMode: CreditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal
    private var creditCardMarginTop: Int = 100
    private var detectBlurResponseIsOn: Boolean = false
    private var deviceUserUuid: String = ""
    private var dewarpingIsOn: Boolean = false
    /**
     * The dialog colors default to null, so toJSONObject leaves their keys out of the result until
     * a value is set.
     */
    private var dialogLeftButtonTextColor: String? = null
    private var dialogLeftButtonTextColorDark: String? = null
    private var dialogMessageColor: String? = null
    private var dialogMessageColorDark: String? = null
    private var dialogRightButtonBackgroundColor: String? = null
    private var dialogRightButtonBackgroundColorDark: String? = null
    private var dialogRightButtonTextColor: String? = null
    private var dialogRightButtonTextColorDark: String? = null
    private var dictateIsOn: Boolean = true
    private var docDetectFillUIColor: String = "#9653BF8A"
    private var docDetectFillUIColorDark: String = "#9653BF8A"
    private var docDetectStrokeUIColor: String? = null
    private var docDetectStrokeUIColorDark: String? = null
    private var documentTypesTextColor: String? = null
    private var documentTypesTextColorDark: String? = null
    private var emailCCDomain: String = "cc-domain.example"
    private var emailCCIsOn: Boolean = true
    private var enableScreenshots: Boolean = true
    private var font: String = ""
    private var fraudDetectionIsOn: Boolean = false
    private var galleryDocumentDetectorIsOn: Boolean = true
    private var galleryIcon: Boolean = false
    private var galleryIsOn: Boolean = true
    private var galleryMultipleSelectionIsOn: Boolean = false
    private var galleryOtherIsOn: Boolean = true
    private var glareDetectionIsOn: Boolean = true
    private var gpuIsOn: Boolean = true
    private var ignoreRemoteSettings: Boolean = false
    private var isReimbursableDefault: Boolean = false
    private var locationServicesIsOn: Boolean = false
    private var manualCropIsOn: Boolean = true
    private var moreMenuIsOn: Boolean = true
    private var moreSettingsMenuIsOn: Boolean = true
    private var multipleDocumentsIsOn: Boolean = true
    private var noCompressOnWifi: Boolean = false
    private var ocrRegex: String? = null
    private var parseAddressIsOn: Boolean = false
    private var pdfPreviewIsOn: Boolean = false
    private var returnStitchedPDF: Boolean = false
    private var shareLogsIsOn: Boolean = false
    private var showDocumentTypes: Boolean = false
    private var showGuideCounter: Int = 0
    private var showInfoButton: Fragment? = null
    private var showLCDIsNotAllowed: Boolean = false
    private var showStitchCounterNumber: Boolean = false
    private var softBinarizationIsOn: Boolean = false
    private var stitchOtherIsOn: Boolean = false
    private var stitchTitleIsOn: Boolean = false
    private var submitWithoutClose: Boolean = false
    private var switchCameraIsOn: Boolean = false
    private var tryAgainLightIsOn: Boolean = false
    private var webhookIsOn: Boolean = false

    /**
     * This can be read from outside but assigned only inside this class, so the default stands
     * until a member of this class changes it.
     */
    var accentColor: String = "#005AC1"
        private set
    var accentDarkColor: String = "#DBE2F9"
        private set

    var afterScanCloseCameraIsOn: Boolean = true
        private set

    var allowSubmitLowQualityDocsIsOn: Boolean = true
        private set

    /// Determines if undetected documents are allowed to be submitted
    var allowSubmitUndetectedDocsIsOn: Boolean = true
        private set

    var anyDocumentTemplate: String = ""
        private set

    /// Any Document type
    var anyDocumentType: AnyDocumentType? = null
        private set

    var appVersion: String? = null
        private set

    /**
     * Builds a new object on every call, with one key per option named by Keys. In org.json, put
     * with a null value removes the key rather than storing JSON null. So nullable options such as
     * appVersion, brandImage, ocrRegex, the stroke colors and the dialog colors are missing from
     * the result while they are null. The declared JSONException comes from put rejecting a Double
     * that is NaN or infinite. If two Keys entries shared one value, only the later put would
     * survive.
     */
    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        json.put(Keys.ACCENT_COLOR.value, this.accentColor)
        json.put(Keys.ACCENT_DARK_COLOR.value, this.accentDarkColor)
        json.put(Keys.AFTER_SCAN_CLOSE_CAMERA_IS_ON.value, this.afterScanCloseCameraIsOn)
        json.put(Keys.ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON.value, this.allowSubmitLowQualityDocsIsOn)
        json.put(Keys.ALLOW_SUBMIT_UNDETECTED_DOC_IS_ON.value, this.allowSubmitUndetectedDocsIsOn)
        json.put(Keys.ANY_DOCUMENT_TEMPLATE.value, this.anyDocumentTemplate)
        // A missing type is written as an empty string, so this key is always present. The
        // nullable appVersion on the next line is dropped instead when it is null.
        json.put(Keys.ANY_DOCUMENT_TYPE.value, this.anyDocumentType?.key ?: "")
        json.put(Keys.APP_VERSION.value, this.appVersion)
        json.put(Keys.AUTO_CAPTURE_FRAME_CONFIDENCE.value, autoCaptureFrameConfidence)
        // A Double goes through the numeric put, which throws JSONException for NaN or infinity.
        // For example, a ratio of 0.0/0.0 makes the whole export fail rather than writing a bad
        // number.
        json.put(Keys.AUTO_CAPTURE_MARGIN_RATIO.value, autoCaptureMarginRatio)
        json.put(Keys.AUTO_CAPTURE_IS_ON.value, autoCaptureIsOn)
        json.put(Keys.AUTO_CAPTURE_OTHER_IS_ON.value, autoCaptureOtherIsOn)
        json.put(Keys.AUTO_CROP_BROWSER_IS_ON.value, autoCropBrowserIsOn)
        json.put(Keys.AUTO_CROP_GALLERY_IS_ON.value, autoCropGalleryIsOn)
        json.put(Keys.AUTO_DELETE_AFTER_PROCESSING.value, autoDeleteAfterProcessing)
        json.put(Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.value, autoDeleteLocalResourcesAfterProcessing)
        json.put(Keys.AUTO_DOC_DETECTION_AND_CROP_IS_ON.value, autoDocDetectionAndCropIsOn)
        json.put(Keys.AUTO_LIGHT_DETECTION_IS_ON.value, autoLightDetectionIsOn)
        json.put(Keys.AUTO_ROTATE_IS_ON.value, autoRotateIsOn)
        json.put(Keys.AUTO_SKEW_CORRECTION_IS_ON.value, autoSkewCorrectionIsOn)
        json.put(Keys.AUTO_SUBMIT_DOCUMENT_ON_CAPTURE.value, autoSubmitDocumentOnCapture)
        json.put(Keys.AUTO_TAG_DEVICE_ID.value, autoTagDeviceId)
        json.put(Keys.AUTO_TAG_LENS_VERSION.value, autoTagLensVersion)
        json.put(Keys.AUTO_TAG_PLATFORM.value, autoTagPlatform)
        json.put(Keys.AUTO_TAG_SOURCE.value, autoTagSource)
        json.put(Keys.BACKGROUND_COLOR_CONFIRMATION.value, backgroundColorConfirmationScreen)
        json.put(Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.value, backgroundDarkColorConfirmationScreen)
        json.put(Keys.BACK_UP_DOCS_TO_GALLERY.value, backupDocsToGallery)
        json.put(Keys.BARCODE_EXTRACTION_IS_ON.value, barcodeExtractionIsOn)
        json.put(Keys.BLUR_DETECTION_IN_AUTOCAPTURE_IS_ON.value, blurDetectionInAutocaptureIsOn)
        json.put(Keys.BLUR_DETECTION_IS_ON.value, blurDetectionIsOn)
        json.put(Keys.BOOST_MODE_IS_ON.value, boostModeIsOn)
        json.put(Keys.BOUNDING_BOXES_IS_ON.value, boundingBoxesIsOn)
        json.put(Keys.BRAND_IMAGE.value, brandImage)
        json.put(Keys.BROWSE_DOCUMENT_DETECTOR_IS_ON.value, browseDocumentDetectorIsOn)
        json.put(Keys.BROWSE_IS_ON.value, browseIsOn)
        json.put(Keys.BROWSE_OTHER_IS_ON.value, browseOtherIsOn)
        // The enum object itself is stored, not a value or key field as with the document types.
        // Its JSON text is therefore whatever its toString returns when the object is serialized.
        json.put(Keys.CAMERA_PROCESSING_MODE.value, cameraProcessingMode)
        // A null list becomes an empty array here, because the collection constructor skips a null
        // source. Tags and document types fall back to a one-element array holding an empty string
        // instead.
        json.put(Keys.CATEGORIES.value, JSONArray(this.categories))
        json.put(Keys.CHECK_BACK_IS_ON.value, checksBackIsOn)
        json.put(Keys.CHECK_BACK_IS_REQUIRED.value, checksBackIsRequired)
        json.put(Keys.CLEAN_BORDER_IS_ON.value, cleanBorderIsOn)
        json.put(Keys.CLOSE_CAMERA_ON_SUBMIT.value, closeCameraOnSubmit)
        json.put(Keys.COMPUTE_IS_ON.value, computeIsOn)
        json.put(Keys.CONFIDENCE_DETAILS_IS_ON.value, confidenceDetailsIsOn)
        json.put(Keys.CREDIT_CARD_AUTO_CAPTURE_MODE.value, creditCardAutoCaptureMode)
        json.put(Keys.CREDIT_CARD_MARGIN_BOTTOM.value, creditCardMarginBottom)
        json.put(Keys.CREDIT_CARD_MARGIN_TOP.value, creditCardMarginTop)
        json.put(Keys.DATA_EXTRACTION_ENGINE.value, this.extractionEngine)
        // This stores the DocumentType object itself, not its value field as the DOCUMENT_TYPES
        // list does. While it is null the key is left out entirely.
        json.put(Keys.DEFAULT_SELECTED_DOCUMENT_TYPE.value, defaultSelectedDocumentType)
        json.put(Keys.DETECT_BLUR_RESPONSE_IS_ON.value, detectBlurResponseIsOn)
        json.put(Keys.DEWARPING_IS_ON.value, dewarpingIsOn)
        json.put(Keys.DEVICE_USER_UUID.value, deviceUserUuid)
        json.put(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR.value, dialogLeftButtonTextColor)
        json.put(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK.value, dialogLeftButtonTextColorDark)
        json.put(Keys.DIALOG_MESSAGE_COLOR.value, dialogMessageColor)
        json.put(Keys.DIALOG_MESSAGE_COLOR_DARK.value, dialogMessageColorDark)
        json.put(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR.value, dialogRightButtonBackgroundColor)
        json.put(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK.value, dialogRightButtonBackgroundColorDark)
        json.put(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR.value, dialogRightButtonTextColor)
        json.put(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK.value, dialogRightButtonTextColorDark)
        json.put(Keys.DICTATE_IS_ON.value, dictateIsOn)
        json.put(Keys.DOC_DETECT_FILL_COLOR.value, docDetectFillUIColor)
        json.put(Keys.DOC_DETECT_FILL_COLOR_DARK.value, docDetectFillUIColorDark)
        json.put(Keys.DOC_DETECT_STROKE_COLOR.value, docDetectStrokeUIColor)
        json.put(Keys.DOC_DETECT_STROKE_COLOR_DARK.value, docDetectStrokeUIColorDark)
        // Each type contributes its value field, in list order. With no list set the result is
        // [""], not [], so a reader sees one empty entry rather than an empty array. An empty
        // non-null list does give [].
        json.put(Keys.DOCUMENT_TYPES.value, JSONArray((this.documentTypes?.map { it.value } ?: arrayListOf("")).toTypedArray()))
        json.put(Keys.DOCUMENT_TYPES_TEXT_COLOR.value, documentTypesTextColor)
        json.put(Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.value, documentTypesTextColorDark)
        json.put(Keys.EMAIL_CC_DOMAIN.value, emailCCDomain)
        json.put(Keys.EMAIL_CC_IS_ON.value, emailCCIsOn)
        json.put(Keys.ENABLE_SCREENSHOTS.value, enableScreenshots)
        json.put(Keys.EXTERNAL_ID.value, externalId)
        json.put(Keys.FONT.value, font)
        json.put(Keys.FRAUD_DETECTION_IS_ON.value, fraudDetectionIsOn)
        json.put(Keys.GALLERY_DOCUMENT_DETECTOR_IS_ON.value, galleryDocumentDetectorIsOn)
        json.put(Keys.GALLERY_ICON.value, galleryIcon)
        json.put(Keys.GALLERY_IS_ON.value, galleryIsOn)
        json.put(Keys.GALLERY_MULTIPLE_SELECTION_IS_ON.value, galleryMultipleSelectionIsOn)
        json.put(Keys.GALLERY_OTHER_IS_ON.value, galleryOtherIsOn)
        json.put(Keys.GLARE_DETECTION_IS_ON.value, glareDetectionIsOn)
        json.put(Keys.GPU_IS_ON.value, gpuIsOn)
        json.put(Keys.IS_PRODUCTION.value, isProduction)
        json.put(Keys.IGNORE_REMOTE_SETTINGS.value, ignoreRemoteSettings)
        json.put(Keys.IS_REACT_NATIVE.value, isReactNative)
        json.put(Keys.IS_REIMBURSABLE.value, isReimbursableDefault)
        json.put(Keys.LOCATION_SERVICES_IS_ON.value, locationServicesIsOn)
        json.put(Keys.MANUAL_CROP_IS_ON.value, manualCropIsOn)
        json.put(Keys.MORE_MENU_IS_ON.value, moreMenuIsOn)
        json.put(Keys.MORE_SETTINGS_MENU_IS_ON.value, moreSettingsMenuIsOn)
        json.put(Keys.MULTIPLE_DOCUMENTS_IS_ON.value, multipleDocumentsIsOn)
        json.put(Keys.MULTIPLE_PAGES_CAPTURE_IS_ON.value, multiplePagesCaptureIsOn)
        json.put(Keys.NO_COMPRESS_ON_WIFI.value, noCompressOnWifi)
        json.put(Keys.NOTIFICATION_CHANNEL_NAME.value, notificationChannelName)
        json.put(Keys.OCR_REGEX.value, ocrRegex)
        json.put(Keys.OCR_VIEW_CORNER_RADIUS.value, ocrViewCornerRadius)
        json.put(Keys.OCR_VIEW_HEIGHT.value, ocrViewHeight)
        json.put(Keys.OCR_VIEW_WIDTH.value, ocrViewWidth)
        json.put(Keys.ORIGINAL_IMAGE_MAX_SIZE_IN_MB.value, originalImageMaxSizeInMB)
        json.put(Keys.PACKAGE_MAX_SCANS.value, packageMaxScans)
        json.put(Keys.PARSE_ADDRESS_IS_ON.value, parseAddressIsOn)
        json.put(Keys.PDF_FORMAT_IS_ON.value, pdfFormatIsOn)
        json.put(Keys.PDF_EDIT_IS_ON.value, pdfEditIsOn)
        json.put(Keys.PDF_MAX_SIZE_IN_MB.value, pdfMaxSizeInMB)
        json.put(Keys.PDF_PREVIEW_IS_ON.value, pdfPreviewIsOn)
        json.put(Keys.PRIMARY_COLOR.value, primaryColor)
        json.put(Keys.PRIMARY_DARK_COLOR.value, primaryDarkColor)
        json.put(Keys.RETURN_STITCHED_PDF.value, returnStitchedPDF)
        json.put(Keys.ROTATE_DOC_IS_ON.value, rotateDocIsOn)
        json.put(Keys.SAVE_LOGS_IS_ON.value, saveLogsIsOn)
        json.put(Keys.SECONDARY_COLOR.value, secondaryColor)
        json.put(Keys.SECONDARY_DARK_COLOR.value, secondaryDarkColor)
        json.put(Keys.SHARE_LOGS_IS_ON.value, shareLogsIsOn)
        json.put(Keys.SHOW_DOCUMENT_TYPES.value, showDocumentTypes)
        json.put(Keys.SHOW_GUIDE_COUNTER.value, showGuideCounter)
        json.put(Keys.SHOW_INFO_BUTTON.value, showInfoButton)
        json.put(Keys.SHOW_LCD_NOT_ALLOWED.value, showLCDIsNotAllowed)
        json.put(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.value, showNoDocumentDetectedWarning)
        json.put(Keys.SOFT_BINARIZATION_IS_ON.value, softBinarizationIsOn)
        json.put(Keys.SHOW_STITCH_COUNTER_NUMBER.value, showStitchCounterNumber)
        json.put(Keys.STITCH_IS_ON.value, stitchIsOn)
        json.put(Keys.STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER.value, stitchedPDFPixelDensityMultiplier)
        json.put(Keys.STITCH_OTHER_IS_ON.value, stitchOtherIsOn)
        json.put(Keys.STITCH_TITLE_IS_ON.value, stitchTitleIsOn)
        json.put(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR.value, submitButtonBackgroundColor)
        json.put(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.value, submitButtonBackgroundColorDark)
        json.put(Keys.SUBMIT_BUTTON_BORDER_COLOR.value, submitButtonBorderColor)
        json.put(Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.value, submitButtonBorderColorDark)
        json.put(Keys.SUBMIT_BUTTON_CORNER_RADIUS.value, submitButtonCornerRadius)
        json.put(Keys.SUBMIT_BUTTON_FONT_COLOR.value, submitButtonFontColor)
        json.put(Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.value, submitButtonFontColorDark)
        json.put(Keys.SUBMIT_WITHOUT_CLOSE.value, submitWithoutClose)
        json.put(Keys.SWITCH_CAMERA.value, switchCameraIsOn)
        // This uses the same fallback as the document types: null tags give [""], while an empty
        // list gives [].
        json.put(Keys.TAGS.value, JSONArray(this.tags ?: arrayListOf("")))
        json.put(Keys.TOOLBAR_ICONS_COLOR.value, toolbarIconsColor)
        json.put(Keys.TOOLBAR_ICONS_DARK_COLOR.value, toolbarIconsDarkColor)
        json.put(Keys.TRY_AGAIN_LIGHT_IS_ON.value, tryAgainLightIsOn)
        json.put(Keys.WEBHOOK_IS_ON.value, webhookIsOn)
        json.put(Keys.ZOOM_IS_ON.value, zoomIsOn)
        return json
    }

    // JSON value of the data extraction engine; anything unset or unknown is "none"
    private val extractionEngine: String
        get() = when (dataExtractionEngine) {
            ExtractionEngine.MOBILE -> "mobile"
            ExtractionEngine.API -> "api"
            else -> "none"
        }
}
