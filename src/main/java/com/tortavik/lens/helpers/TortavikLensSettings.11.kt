package com.tortavik.lens.helpers

/**
 * Holds every lens option in one mutable object, and only the two interfaces must be passed.
 * clientId, clientSecret and username default to "" rather than null. jsonWebToken and
 * documentTemplate are nullable but also default to "", so code reading them has to handle both
 * null and the empty string.
 */
class TortavikLensSettings(
    internal var captureInterface: CaptureInterface,
    internal var processingInterface: ProcessingInterface,
    internal var baseUrl: String = GlobalConstants.PROD_BASE_TORTAVIK_URL,
    internal var clientId: String = "",
    internal var clientSecret: String = "",
    internal var username: String = "",
    internal var jsonWebToken: String? = "",
    internal var documentTemplate: String? = "",
    internal var foundBarcodeValues: HashMap<String, Any>? = null,
    internal var salt: String = "",
    internal var packageCode: String = "",
    internal var levenshteinTolerance: Int = GlobalConstants.LEVENSHTEIN_TOLERANCE,
    internal var uploadPercentageDuringProcessing: Int = GlobalConstants.UPLOAD_PERCENTAGE_DURING_PROCESSING,
    internal var imageThresholdTolerance: Float = GlobalConstants.DARK_THRESHOLD_TOLERANCE,
    internal var extractionEngine: ExtractionEngine = ExtractionEngine.None,
    internal var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document,
    internal var extractionEngineListener: TortavikLensExtractionEngineCallback? = null
) {

    /**
     * Every subtype is a singleton object, so instances compare by identity and a when over this
     * sealed class needs no else branch.
     */
    sealed class AnyDocumentType {
        companion object {
            /**
             * Compares the string exactly and case-sensitively with each object's key. Any other
             * input, including "" or "Passport", returns null. A new AnyDocumentType object is
             * never returned here until it gets its own branch.
             */
            fun getType(type: String): AnyDocumentType? {
                return when (type) {
                    INE.key -> {
                        INE
                    }
                    Passport.key -> {
                        Passport
                    }
                    ColombianId.key -> {
                        ColombianId
                    }
                    DriverLicense.key -> {
                        DriverLicense
                    }
                    HealthCare.key -> {
                        HealthCare
                    }
                    else -> {
                        null
                    }
                }
            }
        }

        /**
         * Keys must stay unique across the objects. getType tests them in order and returns the
         * first match, so a duplicate key would make the later object unreachable.
         */
        abstract val key: String

        object INE: AnyDocumentType() {
            override val key: String = "ine"
        }

        object Passport: AnyDocumentType() {
            override val key: String = "passport"
        }

        object ColombianId: AnyDocumentType() {
            override val key: String = "colombian_id"
        }

        object DriverLicense: AnyDocumentType() {
            override val key: String = "driver_license"
        }

        object HealthCare: AnyDocumentType() {
            override val key: String = "health_care"
        }
    }

    /**
     * The constructor's cameraProcessingMode defaults to Document.
     */
    enum class CameraProcessingMode {
        Document,
        Card
    }

    /**
     * The creditCardAutoCaptureMode field defaults to Normal, the middle entry.
     */
    enum class CreditCardAutoCaptureMode {
        Speed,
        Normal,
        Accuracy
    }

    /**
     * None is the default both for the constructor's extractionEngine and for the deprecated
     * dataExtractionEngine.
     */
    enum class ExtractionEngine {
        TortavikCloudAPI,
        TortavikInApp,
        None
    }

    /**
     * Each entry carries two hand-written spellings of one setting: snakeValue in snake_case and
     * value in camelCase. They do not always convert into each other. For example,
     * TOOLBAR_ICONS_DARK_COLOR pairs "toolbar_icons_color_dark" with "toolbarIconsDarkColor", and
     * BACK_UP_DOCS_TO_GALLERY uses "backup_docs_to_gallery". So look a setting up by the string
     * field you need, never by converting one form or by the constant's name.
     */
    enum class Keys(val snakeValue: String, val value: String) {
        ACCENT_COLOR("accent_color", "accentColor"),
        ACCENT_DARK_COLOR("accent_dark_color", "accentDarkColor"),
        AFTER_SCAN_CLOSE_CAMERA_IS_ON("after_scan_close_camera_is_on", "afterScanCloseCameraIsOn"),
        ALLOW_SUBMIT_LOW_QUALITY_DOC_IS_ON("allow_submit_low_quality_docs_is_on", "allowSubmitLowQualityDocsIsOn"),
        ALLOW_SUBMIT_UNDETECTED_DOC_IS_ON("allow_submit_undetected_docs_is_on", "allowSubmitUndetectedDocsIsOn"),
        ANY_DOCUMENT_TEMPLATE("any_document_template", "anyDocumentTemplate"),
        ANY_DOCUMENT_TYPE("any_document_type", "anyDocumentType"),
        APP_VERSION("app_version", "appVersion"),
        AUTO_CAPTURE_FRAME_CONFIDENCE("auto_capture_frame_confidence", "autoCaptureFrameConfidence"),
        AUTO_CAPTURE_MARGIN_RATIO("auto_capture_margin_ratio", "autoCaptureMarginRatio"),
        AUTO_CAPTURE_IS_ON("auto_capture_is_on", "autoCaptureIsOn"),
        AUTO_CAPTURE_OTHER_IS_ON("auto_capture_other_is_on", "autoCaptureOtherIsOn"),
        AUTO_CROP_BROWSER_IS_ON("auto_crop_browser_is_on", "autoCropBrowserIsOn"),
        AUTO_CROP_GALLERY_IS_ON("auto_crop_gallery_is_on", "autoCropGalleryIsOn"),
        AUTO_DELETE_AFTER_PROCESSING("auto_delete_after_processing", "autoDeleteAfterProcessing"),
        AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING("auto_delete_local_resources_after_processing", "autoDeleteLocalResourcesAfterProcessing"),
        AUTO_DOC_DETECTION_AND_CROP_IS_ON("auto_doc_detection_and_crop_is_on", "autoDocDetectionAndCropIsOn"),
        AUTO_LIGHT_DETECTION_IS_ON("auto_light_detection_is_on", "autoLightDetectionIsOn"),
        AUTO_ROTATE_IS_ON("auto_rotate_is_on", "autoRotateIsOn"),
        AUTO_SKEW_CORRECTION_IS_ON("auto_skew_correction_is_on", "autoSkewCorrectionIsOn"),
        AUTO_SUBMIT_DOCUMENT_ON_CAPTURE("auto_submit_document_on_capture", "autoSubmitDocumentOnCapture"),
        AUTO_TAG_DEVICE_ID("auto_tag_device_id", "autoTagDeviceId"),
        AUTO_TAG_LENS_VERSION("auto_tag_lens_version", "autoTagLensVersion"),
        AUTO_TAG_PLATFORM("auto_tag_platform", "autoTagPlatform"),
        AUTO_TAG_SOURCE("auto_tag_source", "autoTagSource"),
        BACK_UP_DOCS_TO_GALLERY("backup_docs_to_gallery", "backupDocsToGallery"),
        BACKGROUND_COLOR_CONFIRMATION("background_color_confirmation_screen", "backgroundColorConfirmationScreen"),
        BACKGROUND_DARK_COLOR_CONFIRMATION("background_dark_color_confirmation_screen", "backgroundDarkColorConfirmationScreen"),
        BARCODE_EXTRACTION_IS_ON("barcode_extraction_is_on", "barcodeExtractionIsOn"),
        BLUR_DETECTION_IN_AUTOCAPTURE_IS_ON("blur_detection_in_autocapture_is_on", "blurDetectionInAutocaptureIsOn"),
        BLUR_DETECTION_IS_ON("blur_detection_is_on", "blurDetectionIsOn"),
        BOOST_MODE_IS_ON("boost_mode_is_on", "boostModeIsOn"),
        BOUNDING_BOXES_IS_ON("bounding_boxes_is_on", "boundingBoxesIsOn"),
        BRAND_IMAGE("brand_image", "brandImage"),
        BROWSE_DOCUMENT_DETECTOR_IS_ON("browse_document_detector_is_on", "browseDocumentDetectorIsOn"),
        BROWSE_IS_ON("browse_is_on", "browseIsOn"),
        BROWSE_OTHER_IS_ON("browse_other_is_on", "browseOtherIsOn"),
        CAMERA_PROCESSING_MODE("camera_processing_mode", "cameraProcessingMode"),
        CATEGORIES("categories", "categories"),
        /**
         * These two strings say "checks" while the properties are checkBackIsOn and
         * checkBackIsRequired. A lookup that expects value to equal the property name will miss
         * both.
         */
        CHECK_BACK_IS_ON("checks_back_is_on", "checksBackIsOn"),
        CHECK_BACK_IS_REQUIRED("checks_back_is_required", "checksBackIsRequired"),
        CLEAN_BORDER_IS_ON("clean_border_is_on", "cleanBorderIsOn"),
        CLOSE_CAMERA_ON_SUBMIT("close_camera_on_submit", "closeCameraOnSubmit"),
        COMPUTE_IS_ON("compute_is_on", "computeIsOn"),
        CONFIDENCE_DETAILS_IS_ON("confidence_details_is_on", "confidenceDetailsIsOn"),
        CREDIT_CARD_AUTO_CAPTURE_MODE("credit_card_auto_capture_mode", "creditCardAutoCaptureMode"),
        CREDIT_CARD_DETECT_CARD_CVC("credit_card_detect_card_cvc", "creditCardDetectCardCVC"),
        CREDIT_CARD_DETECT_CARD_DATE("credit_card_detect_card_date", "creditCardDetectCardDate"),
        CREDIT_CARD_DETECT_CARD_HOLDER_NAME("credit_card_detect_card_holder_name", "creditCardDetectCardHolderName"),
        CREDIT_CARD_DETECT_CARD_NUMBER("credit_card_detect_card_number", "creditCardDetectCardNumber"),
        CREDIT_CARD_MARGIN_BOTTOM("credit_card_margin_bottom", "creditCardMarginBottom"),
        CREDIT_CARD_MARGIN_TOP("credit_card_margin_top", "creditCardMarginTop"),
        DATA_EXTRACTION_ENGINE("data_extraction_engine", "dataExtractionEngine"),
        DEFAULT_SELECTED_DOCUMENT_TYPE("default_selected_document_type", "defaultSelectedDocumentType"),
        DETECT_BLUR_RESPONSE_IS_ON("detect_blur_response_is_on", "detectBlurResponseIsOn"),
        DEWARPING_IS_ON("dewarping_is_on", "dewarpingIsOn"),
        DEVICE_USER_UUID("device_user_uuid", "deviceUserUuid"),
        DIALOG_LEFT_BUTTON_TEXT_COLOR("dialog_left_button_text_color", "dialogLeftButtonTextColor"),
        DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK("dialog_left_button_text_color_dark", "dialogLeftButtonTextColorDark"),
        DIALOG_MESSAGE_COLOR("dialog_message_color", "dialogMessageColor"),
        DIALOG_MESSAGE_COLOR_DARK("dialog_message_color_dark", "dialogMessageColorDark"),
        DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR("dialog_right_button_background_color", "dialogRightButtonBackgroundColor"),
        DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK("dialog_right_button_background_color_dark", "dialogRightButtonBackgroundColorDark"),
        DIALOG_RIGHT_BUTTON_TEXT_COLOR("dialog_right_button_text_color", "dialogRightButtonTextColor"),
        DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK("dialog_right_button_text_color_dark", "dialogRightButtonTextColorDark"),
        DICTATE_IS_ON("dictate_is_on", "dictateIsOn"),
        DOC_DETECT_FILL_COLOR("doc_detect_fill_ui_color", "docDetectFillUIColor"),
        DOC_DETECT_FILL_COLOR_DARK("doc_detect_fill_ui_color_dark", "docDetectFillUIColorDark"),
        DOC_DETECT_STROKE_COLOR("doc_detect_stroke_ui_color", "docDetectStrokeUIColor"),
        DOC_DETECT_STROKE_COLOR_DARK("doc_detect_stroke_ui_color_dark", "docDetectStrokeUIColorDark"),
        DOCUMENT_TYPES("document_types", "documentTypes"),
        DOCUMENT_TYPES_TEXT_COLOR("document_types_text_color", "documentTypesTextColor"),
        DOCUMENT_TYPES_TEXT_COLOR_DARK("document_types_text_color_dark", "documentTypesTextColorDark"),
        EMAIL_CC_DOMAIN("email_cc_domain", "emailCCDomain"),
        EMAIL_CC_IS_ON("email_cc_is_on", "emailCCIsOn"),
        ENABLE_SCREENSHOTS("enable_screenshots", "enableScreenshots"),
        EXTERNAL_ID("external_id", "externalId"),
        FONT("font", "font"),
        FRAUD_DETECTION_IS_ON("fraud_detection_is_on", "fraudDetectionIsOn"),
        GALLERY_DOCUMENT_DETECTOR_IS_ON("gallery_document_detector_is_on", "galleryDocumentDetectorIsOn"),
        GALLERY_ICON("gallery_icon", "galleryIcon"),
        GALLERY_IS_ON("gallery_is_on", "galleryIsOn"),
        GALLERY_MULTIPLE_SELECTION_IS_ON("gallery_multiple_selection_is_on", "galleryMultipleSelectionIsOn"),
        GALLERY_OTHER_IS_ON("gallery_other_is_on", "galleryOtherIsOn"),
        GLARE_DETECTION_IS_ON("glare_detection_is_on", "glareDetectionIsOn"),
        GPU_IS_ON("gpu_is_on", "gpuIsOn"),
        IS_PRODUCTION("is_production", "isProduction"),
        IGNORE_REMOTE_SETTINGS("ignore_remote_settings", "ignoreRemoteSettings"),
        IS_REACT_NATIVE("is_react_native", "isReactNative"),
        IS_REIMBURSABLE("is_reimbursable_default", "isReimbursableDefault"),
        LOCATION_SERVICES_IS_ON("location_services_is_on", "locationServicesIsOn"),
        MANUAL_CROP_IS_ON("manual_crop_is_on", "manualCropIsOn"),
        MORE_MENU_IS_ON("more_menu_is_on", "moreMenuIsOn"),
        MORE_SETTINGS_MENU_IS_ON("more_settings_menu_is_on", "moreSettingsMenuIsOn"),
        MULTIPLE_DOCUMENTS_IS_ON("multiple_documents_is_on", "multipleDocumentsIsOn"),
        MULTIPLE_PAGES_CAPTURE_IS_ON("multiple_pages_capture_is_on", "multiplePagesCaptureIsOn"),
        NO_COMPRESS_ON_WIFI("no_compress_on_wifi", "noCompressOnWifi"),
        NOTIFICATION_CHANNEL_NAME("notification_channel_name", "notificationChannelName"),
        OCR_REGEX("ocr_regex", "ocrRegex"),
        OCR_VIEW_CORNER_RADIUS("ocr_view_corner_radius", "ocrViewCornerRadius"),
        OCR_VIEW_HEIGHT("ocr_view_height", "ocrViewHeight"),
        OCR_VIEW_WIDTH("ocr_view_width", "ocrViewWidth"),
        ORIGINAL_IMAGE_MAX_SIZE_IN_MB("original_image_max_size_in_mb", "originalImageMaxSizeInMB"),
        PACKAGE_MAX_SCANS("package_max_scans", "packageMaxScans"),
        PARSE_ADDRESS_IS_ON("parse_address_is_on", "parseAddressIsOn"),
        /**
         * No property in this class is named pdfFormatIsOn; the PDF flag is pdfIsOn. A match by
         * property name will not connect them.
         */
        PDF_FORMAT_IS_ON("pdf_format_is_on", "pdfFormatIsOn"),
        PDF_EDIT_IS_ON("pdf_edit_is_on", "pdfEditIsOn"),
        PDF_MAX_SIZE_IN_MB("pdf_max_size_in_mb", "pdfMaxSizeInMB"),
        PDF_PREVIEW_IS_ON("pdf_preview_is_on", "pdfPreviewIsOn"),
        PRIMARY_COLOR("primary_color", "primaryColor"),
        PRIMARY_DARK_COLOR("primary_dark_color", "primaryDarkColor"),
        RETURN_STITCHED_PDF("return_stitched_pdf", "returnStitchedPDF"),
        ROTATE_DOC_IS_ON("rotate_doc_is_on", "rotateDocIsOn"),
        SAVE_LOGS_IS_ON("save_logs_is_on", "saveLogsIsOn"),
        SECONDARY_COLOR("secondary_color", "secondaryColor"),
        SECONDARY_DARK_COLOR("secondary_dark_color", "secondaryDarkColor"),
        SHARE_LOGS_IS_ON("share_logs_is_on", "shareLogsIsOn"),
        SHOW_DOCUMENT_TYPES("show_document_types", "showDocumentTypes"),
        SHOW_GUIDE_COUNTER("show_guide_counter", "showGuideCounter"),
        SHOW_INFO_BUTTON("show_info_button", "showInfoButton"),
        SHOW_LCD_NOT_ALLOWED("show_lcd_is_not_allowed", "showLCDIsNotAllowed"),
        SHOW_NO_DOCUMENT_DETECTED_WARNING("show_no_document_detected_warning", "showNoDocumentDetectedWarning"),
        SHOW_STITCH_COUNTER_NUMBER("show_stitch_counter_number", "showStitchCounterNumber"),
        SOFT_BINARIZATION_IS_ON("soft_binarization_is_on", "softBinarizationIsOn"),
        STITCH_IS_ON("stitch_is_on", "stitchIsOn"),
        STITCHED_PDF_PIXEL_DENSITY_MULTIPLIER("stitched_pdf_pixel_density_multiplier", "stitchedPDFPixelDensityMultiplier"),
        STITCH_OTHER_IS_ON("stitch_other_is_on", "stitchOtherIsOn"),
        STITCH_TITLE_IS_ON("stitch_title_is_on", "stitchTitleIsOn"),
        SUBMIT_BUTTON_BACKGROUND_COLOR("submit_button_background_color", "submitButtonBackgroundColor"),
        SUBMIT_BUTTON_BACKGROUND_COLOR_DARK("submit_button_background_color_dark", "submitButtonBackgroundColorDark"),
        SUBMIT_BUTTON_BORDER_COLOR("submit_button_border_color", "submitButtonBorderColor"),
        SUBMIT_BUTTON_BORDER_COLOR_DARK("submit_button_border_color_dark", "submitButtonBorderColorDark"),
        SUBMIT_BUTTON_CORNER_RADIUS("submit_button_corner_radius", "submitButtonCornerRadius"),
        SUBMIT_BUTTON_FONT_COLOR("submit_button_font_color", "submitButtonFontColor"),
        SUBMIT_BUTTON_FONT_COLOR_DARK("submit_button_font_color_dark", "submitButtonFontColorDark"),
        SUBMIT_WITHOUT_CLOSE("submit_without_close", "submitWithoutClose"),
        SWITCH_CAMERA("switch_camera_is_on", "switchCameraIsOn"),
        TAGS("tags", "tags"),
        TOOLBAR_ICONS_COLOR("toolbar_icons_color", "toolbarIconsColor"),
        TOOLBAR_ICONS_DARK_COLOR("toolbar_icons_color_dark", "toolbarIconsDarkColor"),
        TRY_AGAIN_LIGHT_IS_ON("try_again_light_is_on", "tryAgainLightIsOn"),
        USES_ALTERNATIVE_OCR_MODEL("uses_alternative_ocr_model", "usesAlternativeOCRModel"),
        WEBHOOK_IS_ON("webhook_is_on", "webhookIsOn"),
        ZOOM_IS_ON("zoom_is_on", "zoomIsOn"),
    }

    /**
     * Defaults to false, and its Keys entry IGNORE_REMOTE_SETTINGS uses the same camelCase name.
     */
    internal var ignoreRemoteSettings: Boolean = false
    /**
     * Defaults to true independently of baseUrl. Changing either one does not update the other.
     */
    internal var isProduction: Boolean = true

    internal var isReactNative: Boolean = false
    /**
     * Has no entry in Keys, unlike isReactNative above it, which maps to IS_REACT_NATIVE.
     */
    internal var isPoa: Boolean = false

    /**
     * Independent of the constructor's extractionEngine, and both default to
     * ExtractionEngine.None. Assigning this property does not change extractionEngine.
     */
    @Deprecated("This property is no longer supported. Use processingInterface instead.")
    var dataExtractionEngine: ExtractionEngine = ExtractionEngine.None



    // --------------------------------------------------
    // from here on, all attributes are used for app customization
    // --------------------------------------------------

        /// Allow scanned documents that have low quality submitted anyway
    internal var allowSubmitLowQualityDocsIsOn: Boolean = false

    /// Allow scanned documents that do not have any detection submitted anyway
    internal var allowSubmitUndetectedDocsIsOn: Boolean = false

    /// Allow tilted image detection and auto rotate adjustment
    internal var autoRotateIsOn: Boolean = false

    /// Allows users to browse images form files
    internal var browseIsOn: Boolean = true

    /**
     * A Boolean flag defaulting to true, despite the plural name. Its Keys entry CATEGORIES uses
     * "categories" for both spellings.
     */
    internal var categories: Boolean = true

    /**
     * Kept apart from showLcdIsNotAllowed further down, which defaults to false while this one
     * defaults to true. The Keys entry SHOW_LCD_NOT_ALLOWED carries "showLCDIsNotAllowed", which
     * matches neither property name exactly.
     */
    internal var lcdIsNotAllowed: Boolean = true

    /// Displays the real time quality (blur, glare and light conditions) of the scanned image with a traffic light
    internal var detectBlurResponseIsOn: Boolean = false

    /// Allows users to manually crop the scan
    internal var manualCropIsOn: Boolean = true

    /// Submit multiple scanned documents
    internal var multipleDocumentsIsOn: Boolean = true

    /// If true, camera keeps open after submit button is pressed. Defaults to false.
    var submitWithoutClose: Boolean = false

    /// Allows users to switch the app's camera between rear and front-facing
    var switchCameraIsOn: Boolean = false

    /// List of tag(s) to add to the document
    var tags: ArrayList<String>? = null

    /// Tags currently selected for the document
    var tagsSelected: List<String>? = null

    /// Changes the background color of the submit button throughout the app
    internal var submitButtonBackgroundColorDark: String = "#381E72"

    /**
     * Shares its default with submitButtonBackgroundColorDark, but the two are set separately.
     * Overriding only one leaves the other at "#381E72".
     */
    internal var submitButtonBackgroundColor: String = "#381E72"

    /// Changes the border color of the submit button throughout the app
    internal var submitButtonBorderColorDark: String = "#381E72"

    internal var submitButtonBorderColor: String = "#381E72"

    /// Changes the font color of the submit button throughout the app
    var submitButtonFontColorDark: String? = "#FFFFFF"

    /**
     * Unlike submitButtonFontColorDark, this field is internal and non-null, so only the dark
     * variant can be null. The two defaults also differ: "#381E72" here, "#FFFFFF" there.
     */
    internal var submitButtonFontColor: String = "#381E72"

    /// Changes the corner radius of the submit button throughout the app, in pixels.
    internal var submitButtonCornerRadius: Double? = null

    /// Defines the color of the capture button ring throughout the app
    internal var captureButtonLightColor: String = "#4A454A"

    /// Defines the color of the capture button ring throughout the app
    internal var captureButtonDarkColor: String = "#4A454A"

    /// Defines the color of the capture button private circle throughout the app
    internal var captureButtonPrivateCircleLightColor: String = "#4A454A"

    /// Defines the color of the capture button private circle throughout the app
    internal var captureButtonPrivateCircleDarkColor: String = "#4A454A"

    /**
     * None of the captureButton* colours has an entry in Keys, so unlike most fields here they
     * cannot be named by a Keys string.
     */
    internal var captureButtonShutterCircleLightColor: String = "#4A454A"

    internal var captureButtonShutterCircleDarkColor: String = "#4A454A"

    /// Changes the background color of the perspective
    internal var backgroundColorConfirmationScreen: String? = null

    /// Changes the background color of the perspective
    internal var backgroundDarkColorConfirmationScreen: String? = null

    /// Defines the color on confirmation screens
    internal var primaryColor: String = "#2D142C"

    /// Defines the color on confirmation screens
    internal var primaryDarkColor: String = "#2D142C"

    /// Defines the color on confirmation screens
    internal var secondaryColor: String = "#20BF55"

    /// Defines the color on confirmation screens
    internal var secondaryDarkColor: String = "#20BF55"

    /// Defines the color on confirmation screens
    internal var accentColor: String = "#A845FF"

    /// Defines the color on confirmation screens
    internal var accentDarkColor: String = "#A845FF"

    /// Default selected document type sets the default option on the DocumentTypeSelectionScreen
    internal var defaultSelectedDocumentType: String? = null

    /// Default selected document type sets the default AnyDcoument template id on the DocumentTypeSelectionScreen
    internal var anyDocumentTemplate: String? = null

    /// Defines the color of the dialog left button text
    internal var dialogLeftButtonTextColor: String? = null

    /// Defines the color of the dialog left button text
    internal var dialogLeftButtonTextColorDark: String? = null

    /// Defines the color of the dialog right button background color
    internal var dialogRightButtonBackgroundColor: String? = null

    /// Defines the color of the dialog right button background color
    internal var dialogRightButtonBackgroundColorDark: String? = null

    /// Defines the color of the dialog right button text
    internal var dialogRightButtonTextColor: String? = null

    /// Defines the color of the dialog right button text
    internal var dialogRightButtonTextColorDark: String? = null

    /// Defines the color of the dialog message
    internal var dialogMessageColor: String? = null

    /// Defines the color of the dialog message
    internal var dialogMessageColorDark: String? = null

    /// Defines the detect fill color
    internal var docDetectFillUIColor: String? = null

    /// Defines the detect fill color
    internal var docDetectFillUIColorDark: String? = null

    /// Defines the detect stroke color
    internal var docDetectStrokeUIColor: String? = null

    /// Defines the detect stroke color
    internal var docDetectStrokeUIColorDark: String? = null

    /// Defines the Document type text color
    internal var documentTypesTextColor: String? = null

    /// Defines the Document type text color
    internal var documentTypesTextColorDark: String? = null

    /// Defines the toolbar buttons icons color
    var toolbarIconsColor: String? = "#4A454A"

    /// Defines the toolbar buttons icons color
    var toolbarIconsDarkColor: String? = "#CEC6D6"

    /// Used to handle warning and shutdown video shots for blur, glare and light
    internal var blurDetectionIsOn: Boolean = true

    /// Return image to user after cropping/dewarping
    internal var browseOtherIsOn: Boolean = true

    /// Return image to user after cropping/dewarping
    internal var galleryOtherIsOn: Boolean = true

    /// Return image to user after cropping/dewarping
    internal var stitchOtherIsOn: Boolean = true

    /// Automatically set the date specified in this format parameter when submitting documents via API after they have been scanned. Format expected: YYYY-MM-DD
    internal var date: String? = null

    /**
     * Separate from autoDeleteLocalResourcesAfterProcessing further down. Both default to true and
     * are changed independently.
     */
    internal var autoDeleteAfterProcessing: Boolean = true

    /// Automatically save scans from the camera and app browse into the gallery
    internal var backupDocsToGallery: Boolean = false

    /// Automatically crop the documents uploaded from the file browsing function
    internal var autoCropBrowserIsOn: Boolean = true

    /// Automatically crop the images uploaded from the gallery function
    internal var autoCropGalleryIsOn: Boolean = true

    /// It creates a PDF file of the captured image with higher image quality
    internal var boostModeIsOn: Boolean = false

    /// Bounding boxes used in auto capture
    internal var boundingBoxesIsOn: Boolean = false

    /// Enabled blur detection in auto capture mode
    internal var blurDetectionInAutocaptureIsOn: Boolean = false

    /// Allows users to select documents from their gallery
    internal var galleryIsOn: Boolean = true

    /// Displays the "i" icon, where you can view which fields are required for the specific document type
    internal var showInfoButton: Boolean = true

    /// Allows user to select multiple images from the gallery selection
    internal var galleryMultipleSelectionIsOn: Boolean = true

    internal var autoSkewCorrectionIsOn: Boolean = false

    /// CHECK BACK IS ON
    internal var checkBackIsOn: Boolean = true

    /// CHECK BACK IS REQUIRED
    internal var checkBackIsRequired: Boolean = false

    /// Compute OCR (Tax/Total) or not
    internal var computeIsOn: Boolean = true

    /**
     * Null by default. Null and an empty list are different values here, so readers must handle
     * both.
     */
    internal var documentTypes: ArrayList<String>? = null

    /// Display the document types menu
    internal var showDocumentTypes: Boolean = true

    /// If true, the scan will automatically complete after capture without any user confirmation needed.
    var autoSubmitDocumentOnCapture: Boolean = false

    internal var glareDetectionIsOn: Boolean = true

    /// It allows a better performance of the application when users run it in a lower model device
    internal var gpuIsOn: Boolean = true

    /// Confidence details in json response
    internal var confidenceDetailsIsOn: Boolean = false

    internal var autoDocDetectionAndCropIsOn: Boolean = false

    /// Adds JPEG margins to the scan
    internal var cleanBorderIsOn: Boolean = false

    /**
     * No Keys value spells this name, so a match by property name will not find this field. The
     * nearest string is "pdfPreviewIsOn".
     */
    internal var previewImagePdfIsOn: Boolean = false

    /// Button to dictate comments
    var dictateIsOn: Boolean = false

    /// Delete all the processing items once successful
    internal var autoDeleteLocalResourcesAfterProcessing: Boolean = true

    /// Use EXIF rotation
    internal var rotateDocIsOn: Boolean = false

    /// Automatically correct captured image skew for better readability
    internal var dewarpingIsOn: Boolean = true

    internal var softBinarizationIsOn: Boolean = false

    /// Return a PDF document
    internal var pdfIsOn: Boolean = true

    /// Allows users to edit the PDF concatenation result before submitting
    internal var pdfEditIsOn: Boolean = true

    /// PDF file size limit
    internal var pdfMaxSizeInMB: Int? = null

    /// Avoid the compress process when on Wifi
    internal var noCompressOnWifi: Boolean = false

    /**
     * Three light-related flags are kept apart: this one (default true),
     * autoLightDetectionTryAgainViewIsOn (default true) and tryAgainLightIsOn (default false). Of
     * the last two, only tryAgainLightIsOn has a Keys entry.
     */
    internal var autoLightDetectionIsOn: Boolean = true

    /// Maximum quantity of scans, users will be able to take in a package. If counter reaches max, an alert will be shown and usage will stop.
    internal var packageMaxScans: Int? = null

    /// Save all logs for an offline export
    internal var saveLogsIsOn: Boolean = false

    /// Use exif orientation
    internal var useExifOrientation: Boolean = false

    /// Modifies the amount of frames required for auto-capture
    internal var autoCaptureFrameConfidence: Int? = null

    /// Modifies the amount of white space around the detection rectangle after auto-capture
    internal var autoCaptureMarginRatio: Float? = null

    /// Set threshold for LCD-screen detection.
    internal var lCDScreenThresholdTolerance: Int? = null

    /// Adds an overlay counter that returns the total amount of scans that were run
    internal var showGuideCounter: Boolean = false

    /// Prompts the user with an alert if no documents were found on the scanning page
    internal var showNoDocumentDetectedWarning: Boolean = true

    /// Interactive modal which prompts user to retake photo
    internal var autoLightDetectionTryAgainViewIsOn: Boolean = true

    /**
     * Defaults to true, while the related autoCaptureIsOn key has no matching property in this
     * class.
     */
    internal var autoCaptureOtherIsOn: Boolean = true

    /// Interactive modal which prompts user to retake photo
    var tryAgainLightIsOn: Boolean = false

    /// Use the alternative OCR model
    var usesAlternativeOCRModel: Boolean = false

    /// Enables the webhook
    var webhookIsOn: Boolean = false

    internal var multiplePagesCaptureIsOn: Boolean = false

    internal var fraudDetectionIsOn: Boolean = false

    /// Returns to the user distict JSON items from the document individually
    internal var extractFields: Boolean = true

    /// Read and export data from USA driver's license barcode.
    /// Note: Only AAMVA compliant barcodes are supported
    internal var barcodeExtractionIsOn: Boolean = true

    /// Changes the OCR view width
    internal var ocrViewWidth: Int? = null

    /// Changes the OCR view regex
    internal var ocrRegex: String? = null

    /// Changes the OCR view height
    internal var ocrViewHeight: Int? = null

    /// Changes the OCR view corner radius
    internal var ocrViewCornerRadius: Double? = null

    /// Creates an all-purpose document template
    internal var anyDocumentType: String? = null

    /// Enable Google Analytics for Firebase logging
    internal var isGoogleFirebaseAnalyticsLogEnabled: Boolean = false

    /// Custom brand image
    internal var brandImage: String? = null

    /// Allows users to browse images form files using just the document detector UI
    internal var browseDocumentDetectorIsOn: Boolean = false

    /// Allows users to select documents from their gallery using just the document detector UI
    internal var galleryDocumentDetectorIsOn: Boolean = false

    /// Set custom gallery icon
    internal var galleryIcon: String? = null

    /// Display the more button
    internal var moreMenuIsOn: Boolean = true

    /// Auto-close the app after a successful document submission
    internal var afterScanCloseCameraIsOn: Boolean = false

    /// Close camera on submit
    internal var closeCameraOnSubmit: Boolean = false

    /// Allows users to use the zoom function
    var zoomIsOn: Boolean = true

    /// Font to be used
    internal var font: String? = null

    /// Credit card back autocapture mode
    internal var creditCardAutoCaptureMode: CreditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal

    /**
     * Defaults to true, so address parsing stays enabled unless it is turned off.
     */
    internal var parseAddressIsOn: Boolean = true

    /**
     * Has no entry in Keys.
     */
    internal var splitLongImages: Boolean = false

    /// Notification CHANNEL NAME on Android or for naming on iOS Background processes
    internal var notificationChannelName: String? = null

    /// Creates a PDF document after all documents have been scanned and submitted
    internal var returnStitchedPDF: Boolean = false

    /// Stitched PDF pixel density multiplier
    internal var stitchedPDFPixelDensityMultiplier: Int? = null

    /// Display the more menu
    internal var moreSettingsMenuIsOn: Boolean = true

    /// Defines the value of the compression
    internal var originalImageMaxSizeInMB: Int? = null

    /// Display the number beside the stitch button
    internal var showStitchCounterNumber: Boolean = false

    /// Display and allow the user to edit the stitched PDF file title on the confirmation page
    internal var stitchTitleIsOn: Boolean = true

    /// Display the stitch button
    internal var stitchIsOn: Boolean = true

    /**
     * Defaults to false. Its Keys entry ENABLE_SCREENSHOTS uses the same camelCase name.
     */
    internal var enableScreenshots: Boolean = false

    /**
     * The four credit card detection flags all default to false, so each one has to be switched on
     * explicitly.
     */
    internal var creditCardDetectCardNumber: Boolean = false

    internal var creditCardDetectCardHolderName: Boolean = false

    internal var creditCardDetectCardDate: Boolean = false

    internal var creditCardDetectCardCVC: Boolean = false

    /// Display warning of not allowing LCD screens
    internal var showLcdIsNotAllowed: Boolean = false

    /**
     * Unlike the nullable numeric settings above, both credit card margins are non-null and
     * default to 16, so readers need no fallback value.
     */
    internal var creditCardMarginTop: Int = 16

    internal var creditCardMarginBottom: Int = 16

}
