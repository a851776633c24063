package com.tortavik.lens.helpers

import androidx.fragment.app.Fragment
import com.tortavik.lens.helpers.models.Category
import com.tortavik.lens.helpers.models.CustomerProject
import com.tortavik.lens.helpers.models.Job
import com.tortavik.lens.helpers.models.Tag

/**
 * A plain mutable holder with no validation or cross-checks. Every property has a default, so a
 * fresh instance is usable as is, and any caller can change any field at any time.
 */
class TortavikLensSettings {

    /**
     * Document type
     */

    var defaultSelectedDocumentType: DocumentType? = null
    /**
     * Null and an empty list are different values. The list is mutable, so a caller holding the
     * same instance sees later changes.
     */
    var documentTypes: ArrayList<DocumentType>? = null

    /**
     * Document types text color
     */
    var documentTypesTextColor: String? = null
    var documentTypesTextColorDark: String? = null

    var multipleDocumentsIsOn: Boolean = true

    var categories: ArrayList<String>? = null
    var autoTagSource: Boolean = false

    /**
     * Top background color of the Confirmation Screen
     */
    var backgroundColorConfirmationScreen: String? = "#000000"
    /**
     * The dark variant is a separate field with its own default. Changing one color does not
     * change its pair.
     */
    var backgroundDarkColorConfirmationScreen: String? = "#000000"

    var backupDocsToGallery = true
    var blurDetectionIsOn = true
    var browseDocumentDetectorIsOn = true
    var browseIsOn = true
    var boostModeIsOn = false

    var brandImage: Int? = null

    /**
     * Defaults to Document. The credit card settings further down sit beside this field, and this
     * class does not link them to it.
     */
    var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document

    var checksBackIsOn: Boolean = false
    /**
     * Nothing here ties this to checksBackIsOn, so it can be true while checksBackIsOn is false.
     * Both default to false.
     */
    var checksBackIsRequired: Boolean = false

    /**
     * Null and ExtractionEngine.None are two distinct states of this field. Code reading it has to
     * handle both, not just the enum constants.
     */
    var dataExtractionEngine: ExtractionEngine? = ExtractionEngine.TortavikCloudAPI

    var emailCCDomain: String = "cc.example"
    var emailCCIsOn: Boolean = true

    var isProduction: Boolean = true
    var isReactNative: Boolean = false

    var locationServicesIsOn: Boolean = false

    /**
     * Nullable with a default of 5, so null is a third state next to any count. Zero or negative
     * counts are not rejected here.
     */
    var packageMaxScans: Int? = 5

    /**
     * AWS region to be used with reporting
     * */
    var awsRegion: String? = null

    var computeIsOn = true

    var enableScreenshots = true

    /**
     * If true, user can browse custom documents
     * If false, user can't browse custom documents
     */
    var browseOtherIsOn = false

    /**
     * If true, user can choose custom documents from gallery
     * If false, user can't choose the custom documents from gallery
     */
    var galleryOtherIsOn = true

    var galleryDocumentDetectorIsOn: Boolean = true
    var galleryIcon: Boolean = false

    /**
     * If true, show the rotate button to rotate the image before being uploaded to
     * the cloud engine. If false, do not show the rotate button
     * */
    var rotateDocIsOn: Boolean = false

    var fraudDetectionIsOn = false

    /**
     * All three dimensions are nullable Ints. Null is accepted next to the defaults of 20, 85 and
     * 8.
     */
    var ocrViewCornerRadius: Int? = 20
    var ocrViewWidth: Int? = 85
    var ocrViewHeight: Int? = 8

    /**
     * If true, do NOT compress the image to the minimum possible quality with no
     * accuracy loss
     * If false, compress the image to the minimum possible quality with no accuracy
     * loss
     * */
    var noCompressOnWifi: Boolean = false

    var stitchIsOn: Boolean = false
    /**
     * The three stitch flags are set independently. No combination is enforced in this class.
     */
    var stitchOtherIsOn: Boolean = false
    var stitchTitleIsOn: Boolean = false

    /**
     * Show or hide the stitch number on the stitching screen
     * */
    var showStitchCounterNumber = true

    /**
     * Fully customizable regular expression, output will be kept in 'ocr_text'
     * tag. This is different from tax_id and invoice_number and purchase_order that
     * will be shown to UI and have formatting
     * */
    var ocrRegex: String? = null

    var barcodeExtractionIsOn = false

    /**
     * If true, Glare detection is ON and glare detection warning will be shown if
     * needed
     * If false, Glare detection is OFF and no glare detection warning will be shown
     * */
    var glareDetectionIsOn: Boolean = true

    var multiplePagesCaptureIsOn = true

    /**
     * If true, show the ML model to detect blur in autoCapture UI
     * If false, do not show the blur model
     * */
    var blurDetectionInAutocaptureIsOn: Boolean = false

    var manualCropIsOn: Boolean = true

    /**
     * The image ratio can go up to 2M pixels. You can modify this variable to
     * tweak OCR/OCV accuracy (higher the better but more timeouts). This will only
     * get used if the remote configuration failed
     */
    var originalImageMaxSizeInMB: Float? = 2.5F

    var showDocumentTypes: Boolean = true

    /**
     * Fully customizable font family for all the UI elements in the live scanner.
     */
    var font: String? = ""

    var primaryColor: String? = null
    var primaryDarkColor: String? = null
    var secondaryColor: String? = null
    var secondaryDarkColor: String? = null

    /**
     * UIColor for the confirmation screen's dialog message
     */
    var dialogMessageColor: String? = null
    var dialogMessageColorDark: String? = null

    /**
     * UIColor for the confirmation screen's dialog left button text color
     */
    var dialogLeftButtonTextColor: String? = null
    var dialogLeftButtonTextColorDark: String? = null

    /**
     * UIColor for the confirmation screen's dialog right button background
     */
    var dialogRightButtonBackgroundColor: String? = null
    var dialogRightButtonBackgroundColorDark: String? = null

    /**
     * UIColor for the confirmation screen's dialog right button text color
     */
    var dialogRightButtonTextColor: String? = null
    var dialogRightButtonTextColorDark: String? = null

    /**
     * UIColor for the confirmation screen's submit button background
     */
    var submitButtonBackgroundColor: String? = null
    var submitButtonBackgroundColorDark: String? = null

    /**
     * UIColor for the confirmation screen's submit button font color
     */
    var submitButtonFontColor: String? = null

    /**
     * UIColor for the confirmation screen's submit button border color
     */
    var submitButtonBorderColor: String? = null
    var submitButtonBorderColorDark: String? = null

    /**
     * Corner radius of the confirmation screen's submit button
     */
    var submitButtonCornerRadius: Int = 0

    /**
     * Choose a color for the guide line color of the document detector
     */
    var docDetectStrokeUIColor: String? = null
    var docDetectStrokeUIColorDark: String? = null

    /**
     * Choose a color for the fill color of the document detector
     */
    var docDetectFillUIColor: String? = "#9653BF8A"
    /**
     * The light and dark fill share the same default, so both look alike until one is set.
     */
    var docDetectFillUIColorDark: String? = "#9653BF8A"

    /**
     * Holds a Fragment reference, not a flag, and is null by default.
     */
    var showInfoButton: Fragment? = null
    var showGuideCounter: Int = 0
    var showLCDIsNotAllowed: Boolean = false
    var showNoDocumentDetectedWarning: Boolean = false

    /**
     * Whether show the Dictate button on the right top
     * of the camera screen
     */
    var dictateIsOn = true

    /**
     * Whether show the More Settings button on the right top
     * of the camera screen
     */
    var moreSettingsMenuIsOn = true

    var saveLogsIsOn: Boolean = false
    var shareLogsIsOn: Boolean = false

    var parseAddressIsOn: Boolean = false
    var pdfFormatIsOn: Boolean = false

    /**
     * Allows InApp user to edit the PDF (rotate, duplicate pages, delete pages)
     * the output will be the edited pdfURI
     */
    var pdfEditIsOn: Boolean = false

    /**
     * Allows user to preview PDF scan. If OFF, user will be taken to the stitch
     * screen right after the PDF scan finishes.
     */
    var pdfPreviewIsOn: Boolean = false

    /**
     * Multiplier applied to the pixel density of stitched PDFs
     * */
    var stitchedPDFPixelDensityMultiplier: Float? = null

    /**
     * Max PDF size in megabyte that would be generated in inApp.
     */
    var pdfMaxSizeInMB: Int = 0

    var softBinarizationIsOn: Boolean = false

    var closeCameraOnSubmit: Boolean = true

    var galleryIsOn: Boolean = true

    /**
     * Allows gallery multiple selection from gallery
     */
    var galleryMultipleSelectionIsOn: Boolean = false

    /**
     * detect Credit Card Card Number
     */
    var creditCardDetectCardNumber: Boolean = true

    /**
     * detect Credit Card Card Holder Name
     */
    var creditCardDetectCardHolderName: Boolean = true

    /**
     * detect Credit Card Card Date
     */
    var creditCardDetectCardDate: Boolean = true

    /**
     * detect Credit Card Card CVC
     */
    var creditCardDetectCardCVC: Boolean = true

    /**
     * custom margin top for credit card bounding box
     */
    var creditCardMarginTop: Int = 100

    /**
     * custom margin bottom for credit card bounding box
     */
    var creditCardMarginBottom: Int = 0

    /**
     * Credit Card Scanning Auto capture mode
     * Speed: To be used normally on old devices
     * Normal: To be used normally on average devices (this is the default)
     * Accuracy: To be used to allow the framer runs previous frames for
     * a longer period
     */
    var creditCardAutoCaptureMode: CreditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal

    var gpuIsOn: Boolean = true

    /**
     * Returns PDF stitched document in client application.
     */
    var returnStitchedPDF = false

    /**
     * Device user uuid is a unique UUID that you can associate with a scan
     * session and use it later in reporting to compute number of unique users
     * or number of sessions with same `device_user_uuid`
     */
    var deviceUserUuid: String? = ""
    /**
     * These identifiers default to empty strings, while notes defaults to null. Code reading them
     * has to allow for both.
     */
    var externalId: String? = ""
    var receiptId: String? = ""
    var notes: String? = null
    var category: Category? = null
    var categoriesList: List<Category>? = null
    var customer: CustomerProject? = null
    var customers: List<CustomerProject>? = null
    /**
     * The default is copied from Keys.NOTIFICATION_CHANNEL_NAME when the instance is created.
     */
    var notificationChannelName: String = Keys.NOTIFICATION_CHANNEL_NAME.value

    // Image bounds feature
    var boundingBoxesIsOn: Boolean = false
    // Card dewarping
    var dewarpingIsOn: Boolean = false
    // Clean Border feature
    var cleanBorderIsOn : Boolean = false
    /**
     * The selections below (costCode, coreTags, costCodes) are nullable and null by default, like
     * category and customer above.
     */
    var isReimbursableDefault: Boolean = false
    var costCode: Job? = null
    var coreTags: List<Tag>? = null
    var costCodes: List<Job>? = null

    var moreMenuIsOn: Boolean = true
    var floatMenu: Boolean = true
    var confidenceDetailsIsOn: Boolean = false

    /**
     * Defaults to false. The value is only stored here and is not applied by this class.
     */
    var ignoreRemoteSettings: Boolean = false

    // Query Params
    var detectBlurResponseIsOn: Boolean = false

    /**
     * The order of the constants fixes each ordinal. Reordering or inserting shifts any value
     * stored by ordinal, and renaming breaks any value stored by name. The same holds for the
     * enums below.
     */
    enum class CreditCardAutoCaptureMode {
        // To be used normally on old devices
        Speed,
        // To be used normally on average devices (this is the default)
        Normal,
        // To be used when scanning documents with red texts. This avoids a
        // flickering effect of the bounding box by relaxing the model thresholds
        Accuracy
    }

    enum class CameraProcessingMode {
        Document,
        Card
    }

    /**
     * None is an explicit choice, separate from leaving dataExtractionEngine null.
     */
    enum class ExtractionEngine {
        TortavikCloudAPI,
        TortavikInApp,
        None
    }
}
