package com.tortavik.lens.helpers

import android.util.Log
import androidx.fragment.app.Fragment
import com.tortavik.lens.helpers.models.Category
import com.tortavik.lens.helpers.models.CustomerProject
import com.tortavik.lens.helpers.models.Job
import com.tortavik.lens.helpers.models.Tag
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds every Lens option with its default. A fresh instance is the baseline that
 * initWithJsonObject overwrites key by key, so changing a default here changes the result for any
 * JSON that omits that key.
 */
/**
 * Holds the lens settings with their defaults. Only fields whose key is present in the JSON are
 * replaced, so a missing key keeps the default.
 */
// TortavikLensSettings: An object that represents settings for the Tortavik Lens activity
// - Note: Settings are optional, hence default values are set
/**
 * Holds the lens capture and UI options as fields with built-in defaults, and flattens them into
 * one JSONObject in toJSONObject.
 */
/** Configuration options for the Lens scanner. */
/**
 * A plain mutable holder with no validation or cross-checks. Every property has a default, so a
 * fresh instance is usable as is, and any caller can change any field at any time.
 */
/**
 * Holds every lens option in one mutable object, and every constructor argument is optional.
 * clientId, clientSecret and username default to "" rather than null. jsonWebToken and
 * documentTemplate are nullable but also default to "", so code reading them has to handle both
 * null and the empty string.
 */
class TortavikLensSettings(
    internal var captureInterface: CaptureInterface? = null,
    internal var processingInterface: ProcessingInterface? = null,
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
    internal var extractionEngineListener: TortavikLensExtractionEngineCallback? = null
) {

    // Class/Struct Variables
    // MARK: Public Properties
    /** Specifies the color for the accent button in hexadecimal format. */
    /// Defines the color on confirmation screens
    var accentColor: String = "#005AC1"
    /** Specifies the dark color for the accent button in hexadecimal format. */
    /// Defines the color on confirmation screens
    var accentDarkColor = "#DBE2F9"
    /** When set to true, after the photo has been scanned, the camera will close. */
    /// Auto-close the app after a successful document submission
    var afterScanCloseCameraIsOn = true
    /** Allows submitting low quality documents. */
        /// Allow scanned documents that have low quality submitted anyway
    var allowSubmitLowQualityDocsIsOn = true
    /// Determines if undetected documents are allowed to be submitted
    /** Allows submitting documents that were not detected. */
    /// Allow scanned documents that do not have any detection submitted anyway
    var allowSubmitUndetectedDocsIsOn = true
    /** Defines the default document type used for document processing. */
    /// Default selected document type sets the default AnyDcoument template id on the DocumentTypeSelectionScreen
    var anyDocumentTemplate = ""
    /// Any Document type
    /** Document type to override the initial classification. */
    /// Creates an all-purpose document template
    var anyDocumentType: AnyDocumentType? = null
    // Strings
    /** Version of the host app. */
    var appVersion: String? = null
    /** Enables attach document mode. */
    var attachDocumentMode = false
    /** This property shows how many times should lens detect a document and capture it.  */
    /// Modifies the amount of frames required for auto-capture
    var autoCaptureFrameConfidence: Int = 10
    /** This property automatically capture image */
    var autoCaptureIsOn: Boolean = false
    /** Margin ratio applied to document detection during auto-capture. */
    /// Modifies the amount of white space around the detection rectangle after auto-capture
    var autoCaptureMarginRatio = 0.0
    /** Enables auto-capture for other document types. Default is `true`. */
    /**
     * Defaults to true, while the related autoCaptureIsOn key has a separate property in this
     * class.
     */
    var autoCaptureOtherIsOn = true
    /** If true, documents imported from the browser are cropped automatically. Default is `false`. */
    /// Automatically crop the documents uploaded from the file browsing function
    var autoCropBrowserIsOn: Boolean = false
    /** If true, documents imported from the gallery are cropped automatically. Default is `false`. */
    /// Automatically crop the images uploaded from the gallery function
    var autoCropGalleryIsOn: Boolean = false
    /** If true, documents are deleted after processing. */
    /**
     * Separate from autoDeleteLocalResourcesAfterProcessing further down. This defaults to false, that to true; both
     * are changed independently.
     */
    var autoDeleteAfterProcessing = false
    /**
     * These flags default to true, so only an explicit false in the JSON turns them off.
     */
    /** This property automatically delete local resources. */
    /// Delete all the processing items once successful
    var autoDeleteLocalResourcesAfterProcessing = true
    /** This property automatically detect document and crop.Default is true.*/
    var autoDocDetectionAndCropIsOn = true
    /** Toggles detection of low light conditions to trigger a warning. Default is `true`. */
    /**
     * Three light-related flags are kept apart: this one (default true),
     * autoLightDetectionTryAgainViewIsOn (default true) and tryAgainLightIsOn (default false). Of
     * the last two, only tryAgainLightIsOn has a Keys entry.
     */
    var autoLightDetectionIsOn = true
    /** Enables the auto rotate of the document after processing the document when open from Gallery or Browser. */
    /// Allow tilted image detection and auto rotate adjustment
    var autoRotateIsOn: Boolean = false
    /** Enables whether an image taken from the camera can be corrected for skew, with automatic rotation. */
    var autoSkewCorrectionIsOn: Boolean = false
    /** When set to true, the captured image will be automatically submitted after it is cropped. */
    /// If true, the scan will automatically complete after capture without any user confirmation needed.
    var autoSubmitDocumentOnCapture = false
    /** If true, documents are tagged with the device id. */
    var autoTagDeviceId: Boolean = false
    /** If true, documents are tagged with the Lens version. */
    var autoTagLensVersion: Boolean = false
    /** If true, documents are tagged with the platform. */
    var autoTagPlatform: Boolean = false
    /** If true, documents are tagged with their source. */
    var autoTagSource: Boolean = false
    /** Name of the AWS region. */
    /**
     * AWS region to be used with reporting
     * */
    var awsRegion: String? = null
    /**
     * These defaults stay in effect for every key missing from the JSON. The nullable colours stay
     * null unless a value is given.
     */
    /** Specifies a background color of the confirmation screen just below and on the sides of the displayed image. Background is only visible when zoomed-in. */
    /**
     * Top background color of the Confirmation Screen
     */
    /// Changes the background color of the perspective
    var backgroundColorConfirmationScreen: String = "#000000"
    /** Sets backgroundColor of the confirmation screen just below and on the sides of the displayed image. Background is only visible when zoomed-in. */
    /**
     * The dark variant is a separate field with its own default. Changing one color does not
     * change its pair.
     */
    /// Changes the background color of the perspective
    var backgroundDarkColorConfirmationScreen: String = "#000000"
    /** Sets the option to copy the taken docs into a Gallery folder on the device or not. Defaults to true. */
    /// Automatically save scans from the camera and app browse into the gallery
    var backupDocsToGallery = true
    /** Enables the concurrent reading of barcodes. Defaults to false */
    /// Read and export data from USA driver's license barcode.
    /// Note: Only AAMVA compliant barcodes are supported
    var barcodeExtractionIsOn = false
    /** Enables blur detection during auto-capture. Defaults to false */
    /**
     * If true, show the ML model to detect blur in autoCapture UI
     * If false, do not show the blur model
     * */
    /// Enabled blur detection in auto capture mode
    var blurDetectionInAutocaptureIsOn = false
    /** This property can enable and disable getBlurDetection. */
    /// Used to handle warning and shutdown video shots for blur, glare and light
    var blurDetectionIsOn = true
    /** Enables boost mode. */
    /// It creates a PDF file of the captured image with higher image quality
    var boostModeIsOn = false
    /** Enables bounding boxes. */
    // Image bounds feature
    /// Bounding boxes used in auto capture
    var boundingBoxesIsOn = false
    /** Optional drawable resource id of a custom brand image. */
    /// Custom brand image
    var brandImage: Int? = null
    // Browse
    /** When set to true, the document detector will be enabled when browsing files. Default is `true`. */
    /// Allows users to browse images form files using just the document detector UI
    var browseDocumentDetectorIsOn = true
    /** If true, this setting allows enable browse icon on viewfinder when open camera. Confirmation Screen. Default to true.  */
    /// Allows users to browse images form files
    var browseIsOn = true
    /** This property is for should ask for BrowseDocument tutorial. */
    /**
     * If true, user can browse custom documents
     * If false, user can't browse custom documents
     */
    /// Return image to user after cropping/dewarping
    var browseOtherIsOn = false
    /** Camera processing mode. Default is `Document`. */
    /**
     * Defaults to Document. The credit card settings further down sit beside this field, and this
     * class does not link them to it.
     */
    var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document
    /** The document categories */
    /** List of category names. */
    /**
     * A nullable list of names, null by default. Its Keys entry CATEGORIES uses
     * "categories" for both spellings.
     */
    var categories: ArrayList<String>? = null
    /** List of categories used for tagging documents. */
    var categoriesList: List<Category>? = null
    /** Category for tagging all the documents from autotag, like 'New Tag 1' */
    var category: Category? = null
    /** Enables the capture of the back of checks. */
    var checksBackIsOn: Boolean = false
    /** Requires the back of checks to be captured. */
    /**
     * Nothing here ties this to checksBackIsOn, so it can be true while checksBackIsOn is false.
     * Both default to false.
     */
    var checksBackIsRequired: Boolean = false
    /** If true, the captured images will have their white borders removed. Default is `false`. */
    // Clean Border feature
    /// Adds JPEG margins to the scan
    var cleanBorderIsOn = false
    /** Enables close camera on submit button. Defaults to 'true' */
    /// Close camera on submit
    var closeCameraOnSubmit = true
    /** Enables the computeIsOn property. */
    /// Compute OCR (Tax/Total) or not
    var computeIsOn = true
    /** Enables confidence details for extracted data. Default false.*/
    /// Confidence details in json response
    var confidenceDetailsIsOn = false
    /** Core tags available for documents. */
    var coreTags: List<Tag>? = null
    /** Sets the cost code to be associated with the scan by default. */
    var costCode: Job? = null
    /** Available cost codes to be used when processing documents */
    var costCodes: List<Job>? = null
    /** Auto-capture mode used for credit cards. Default is `Normal`. */
    /**
     * Credit Card Scanning Auto capture mode
     * Speed: To be used normally on old devices
     * Normal: To be used normally on average devices (this is the default)
     * Accuracy: To be used to allow the framer runs previous frames for
     * a longer period
     */
    /// Credit card back autocapture mode
    var creditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal
    /** Determines whether the card CVC is detected. Default is `true`. */
    /**
     * detect Credit Card Card CVC
     */
    var creditCardDetectCardCVC: Boolean = true
    /** Determines whether the card date is detected. Default is `true`. */
    /**
     * detect Credit Card Card Date
     */
    var creditCardDetectCardDate: Boolean = true
    /** Determines whether the card holder name is detected. Default is `true`. */
    /**
     * detect Credit Card Card Holder Name
     */
    var creditCardDetectCardHolderName: Boolean = true
    /** Determines whether the card number is detected. Default is `true`. */
    /**
     * detect Credit Card Card Number
     */
    /**
     * The four credit card detection flags all default to true, so each one has to be switched off
     * explicitly.
     */
    var creditCardDetectCardNumber: Boolean = true
    /** Bottom margin of the credit card frame. */
    /**
     * custom margin bottom for credit card bounding box
     */
    var creditCardMarginBottom = 0
    /** Top margin of the credit card frame. */
    /**
     * custom margin top for credit card bounding box
     */
    /**
     * Unlike the nullable numeric settings above, both credit card margins are non-null and
     * default to 100 (top) and 0 (bottom), so readers need no fallback value.
     */
    var creditCardMarginTop = 100
    /** Sets the customer to be associated with the scan by default. */
    var customer: CustomerProject? = null
    /** Available customers to be used when processing documents */
    var customers: List<CustomerProject>? = null
    /**
     * The extraction engine to use. Read from JSON as:
     * - [ExtractionEngine.TortavikInApp]    – "mobile"
     * - [ExtractionEngine.None]           – "none"
     * - [ExtractionEngine.TortavikCloudAPI] – any other value (default)
     */
    /** Options for choose data extraction methods. */
    /**
     * Independent of the constructor's extractionEngine, which defaults to
     * ExtractionEngine.None. Assigning this property does not change extractionEngine.
     */
    var dataExtractionEngine: ExtractionEngine = ExtractionEngine.TortavikCloudAPI
    /** Default document type to capture */
    /** Allows user to select a predetermined default document type */
    /**
     * Document type
     */
    /// Default selected document type sets the default option on the DocumentTypeSelectionScreen
    var defaultSelectedDocumentType: DocumentType? = null
    /** Enables blur detection response in auto-capture. Defaults to false */
    // Query Params
    /// Displays the real time quality (blur, glare and light conditions) of the scanned image with a traffic light
    var detectBlurResponseIsOn = false
    /** Sets a user uuid assigned to the device. Defaults to an empty string */
    /**
     * Device user uuid is a unique UUID that you can associate with a scan
     * session and use it later in reporting to compute number of unique users
     * or number of sessions with same `device_user_uuid`
     */
    var deviceUserUuid: String = ""
    /** Enables dewarping of captured documents. */
    // Card dewarping
    /// Automatically correct captured image skew for better readability
    var dewarpingIsOn = false
    /**
     * Nullable settings stay null unless their key is present and reads as a string.
     */
    /**
     * The dialog colors default to null, so toJSONObject leaves their keys out of the result until
     * a value is set.
     */
    /** Dialog left button text color in hexadecimal format. */
    /**
     * UIColor for the confirmation screen's dialog left button text color
     */
    /// Defines the color of the dialog left button text
    var dialogLeftButtonTextColor: String? = null
    /** Dialog left button text color in dark mode in hexadecimal format. */
    /// Defines the color of the dialog left button text
    var dialogLeftButtonTextColorDark: String? = null
    /** Dialog message color in hexadecimal format. */
    /**
     * UIColor for the confirmation screen's dialog message
     */
    /// Defines the color of the dialog message
    var dialogMessageColor: String? = null
    /** Dialog message color in dark mode in hexadecimal format. */
    /// Defines the color of the dialog message
    var dialogMessageColorDark: String? = null
    /** Dialog right button background color in hexadecimal format. */
    /**
     * UIColor for the confirmation screen's dialog right button background
     */
    /// Defines the color of the dialog right button background color
    var dialogRightButtonBackgroundColor: String? = null
    /** Dialog right button background color in dark mode in hexadecimal format. */
    /// Defines the color of the dialog right button background color
    var dialogRightButtonBackgroundColorDark: String? = null
    /** Dialog right button text color in hexadecimal format. */
    /**
     * UIColor for the confirmation screen's dialog right button text color
     */
    /// Defines the color of the dialog right button text
    var dialogRightButtonTextColor: String? = null
    /** Dialog right button text color in dark mode in hexadecimal format. */
    /// Defines the color of the dialog right button text
    var dialogRightButtonTextColorDark: String? = null
    /** Enables dictation. Defaults to true */
    /**
     * Whether show the Dictate button on the right top
     * of the camera screen
     */
    /// Button to dictate comments
    var dictateIsOn = true
    /** This property stores the document detection color as a hexadecimal string. Default is `#9653BF8A`. */
    /**
     * Choose a color for the fill color of the document detector
     */
    /// Defines the detect fill color
    /**
     * Eight hex digits, so in Android's #AARRGGBB form the leading 96 is the alpha channel: 0x96 =
     * 150 of 255, about 59% opaque, with the same fill in light and dark themes.
     */
    var docDetectFillUIColor: String = "#9653BF8A"
    /** This property stores the document detection dark color as a hexadecimal string. Default is `#9653BF8A`. */
    /**
     * The light and dark fill share the same default, so both look alike until one is set.
     */
    /// Defines the detect fill color
    var docDetectFillUIColorDark: String = "#9653BF8A"
    /** Sets the color of the OCR detection stroke */
    /**
     * Choose a color for the guide line color of the document detector
     */
    /// Defines the detect stroke color
    var docDetectStrokeUIColor: String? = null
    /** Sets the color of the OCR detection stroke in dark mode */
    /// Defines the detect stroke color
    var docDetectStrokeUIColorDark: String? = null
    /** Specifies the document types to be processed. */
    /**
     * Null and an empty list are different values. The list is mutable, so a caller holding the
     * same instance sees later changes.
     */
    /**
     * Null by default. Null and an empty list are different values here, so readers must handle
     * both.
     */
    var documentTypes: ArrayList<DocumentType>? = null
    /** Specifies the document types' text color in hexadecimal format. */
    /**
     * Document types text color
     */
    /// Defines the Document type text color
    var documentTypesTextColor: String? = null
    /** Specifies the document types' text color in dark mode in hexadecimal format. */
    /// Defines the Document type text color
    var documentTypesTextColorDark: String? = null
    /** Domain used for e-mail CC. */
    var emailCCDomain = "mail.example"
    // Booleans
    /** Enables e-mail CC. Default is `true`. */
    var emailCCIsOn = true
    /** This property can enable screenshots. */
    /**
     * Defaults to true. Its Keys entry ENABLE_SCREENSHOTS uses the same camelCase name.
     */
    var enableScreenshots = true
    /**
     * This is non-null with an empty default, so EXTERNAL_ID is always written, as an empty string
     * until a value is set.
     */
    /** The External ID associated with this document, used for further processing. */
    /**
     * These identifiers default to empty strings, while notes defaults to null. Code reading them
     * has to allow for both.
     */
    var externalId = ""
    /** Enables a float icon menu. Defaults to true */
    var floatMenu: Boolean = true
    /** Specifies the font used in the application. */
    /**
     * Fully customizable font family for all the UI elements in the live scanner.
     */
    /// Font to be used
    var font = ""
    /** Enables fraud detection. */
    var fraudDetectionIsOn: Boolean = false
    /** If true, GPU acceleration is enabled for processing. */
    /// It allows a better performance of the application when users run it in a lower model device
    var gpuIsOn = true
    /** When set to true, the document detector will be enabled in the gallery. Default is `true`. */
    /// Allows users to select documents from their gallery using just the document detector UI
    var galleryDocumentDetectorIsOn = true
    /** Enables camera access for the image gallery, allowing photo capture during import. Default is 'false'. */
    /// Set custom gallery icon
    var galleryIcon: Boolean = false
    /** If true, this setting param allow show picture icon for gallery import. Default true.  */
    /// Allows users to select documents from their gallery
    var galleryIsOn = true
    /** Enables multiple image selection from gallery. Default is 'false'. */
    /**
     * Allows gallery multiple selection from gallery
     */
    /// Allows user to select multiple images from the gallery selection
    var galleryMultipleSelectionIsOn: Boolean = false
    /** Enables the gallery for other document types. Default is `true`. */
    /**
     * If true, user can choose custom documents from gallery
     * If false, user can't choose the custom documents from gallery
     */
    /// Return image to user after cropping/dewarping
    var galleryOtherIsOn = true
    /** This property can enable and disable detect-glare. */
    /**
     * If true, Glare detection is ON and glare detection warning will be shown if
     * needed
     * If false, Glare detection is OFF and no glare detection warning will be shown
     * */
    var glareDetectionIsOn = true
    /**
     * Like the neighbouring flags, this one keeps a public setter, so callers can change it
     * after parsing.
     */
    /** If true, remote settings from the server are ignored. Default is `false` (disabled). */
    /**
     * Defaults to false. The value is only stored here and is not applied by this class.
     */
    /**
     * Defaults to false, and its Keys entry IGNORE_REMOTE_SETTINGS uses the same camelCase name.
     */
    var ignoreRemoteSettings: Boolean = false
    // Rest of Booleans
    /** If true, the production environment is used. */
    /**
     * Defaults to true independently of baseUrl. Changing either one does not update the other.
     */
    var isProduction = true
    /** This property shows are opened an app from the React Native wrapper. It is automatically injected in the android lens wrapper. */
    var isReactNative = false
    /** Sets the is reimbursable flag to be associated with the scan by default. */
    /**
     * The selections below (costCode, coreTags, costCodes) are nullable and null by default, like
     * category and customer above.
     */
    var isReimbursableDefault: Boolean = false
    // Default values
    /**  Determines if the app should use location services. Default is false.  */
    var locationServicesIsOn: Boolean = false
    /** Enables manual cropping. */
    /// Allows users to manually crop the scan
    var manualCropIsOn = true
    /** Add a more menu  */
    /// Display the more button
    var moreMenuIsOn = true
    /** Add a more settings menu  */
    /**
     * Whether show the More Settings button on the right top
     * of the camera screen
     */
    /// Display the more menu
    var moreSettingsMenuIsOn = true
    /** If true, multiple documents can be captured. */
    /// Submit multiple scanned documents
    var multipleDocumentsIsOn = true
    /** If true, multiple pages can be captured. */
    var multiplePagesCaptureIsOn = true
    /** Enables no compression on wifi. Defaults to 'false' */
    /**
     * If true, do NOT compress the image to the minimum possible quality with no
     * accuracy loss
     * If false, compress the image to the minimum possible quality with no accuracy
     * loss
     * */
    /// Avoid the compress process when on Wifi
    var noCompressOnWifi: Boolean = false
    /** Notes associated with the document. */
    var notes: String? = null
    /**
     * The default channel name is the key's own camel-case text.
     */
    /** Name of the notification channel used while processing. */
    /**
     * The default is copied from Keys.NOTIFICATION_CHANNEL_NAME when the instance is created.
     */
    /// Notification CHANNEL NAME on Android or for naming on iOS Background processes
    /**
     * The default comes from the Keys entry rather than a literal, so the channel name and that
     * constant cannot drift apart.
     */
    var notificationChannelName: String = Keys.NOTIFICATION_CHANNEL_NAME.value
    /** Specifies the regex pattern for document detection validation. */
    /**
     * Fully customizable regular expression, output will be kept in 'ocr_text'
     * tag. This is different from tax_id and invoice_number and purchase_order that
     * will be shown to UI and have formatting
     * */
    /// Changes the OCR view regex
    var ocrRegex: String? = null
    /** Specifies the radius for bottom sheet corners. */
    /**
     * All three dimensions are nullable Ints. Null is accepted next to the defaults of 20, 85 and
     * 8.
     */
    /// Changes the OCR view corner radius
    var ocrViewCornerRadius: Int? = 20
    /** Specifies the height of bottom sheet, whether to be fixed or to be set proportionately to match screen height. */
    /// Changes the OCR view height
    var ocrViewHeight: Int? = 8
    /** Specifies the width of bottom sheet. */
    /// Changes the OCR view width
    var ocrViewWidth: Int? = 85
    /** Maximum size in MB of the original image. */
    /**
     * The image ratio can go up to 2M pixels. You can modify this variable to
     * tweak OCR/OCV accuracy (higher the better but more timeouts). This will only
     * get used if the remote configuration failed
     */
    /// Defines the value of the compression
    var originalImageMaxSizeInMB: Float? = 2.5f
    /**
     * Nullable, but the reader below only ever assigns a non-null Int from getInt, so it never
     * sets this to null.
     */
    /** Sets the max number of scans a an user can persist in a package */
    /**
     * Nullable with a default of 5, so null is a third state next to any count. Zero or negative
     * counts are not rejected here.
     */
    /// Maximum quantity of scans, users will be able to take in a package. If counter reaches max, an alert will be shown and usage will stop.
    var packageMaxScans: Int? = 5
    /** Enables address parsing. */
    /**
     * Defaults to false, so address parsing stays disabled unless it is turned on.
     */
    var parseAddressIsOn: Boolean = false
    /** If true, this setting allows enable clean bg and pdf edit functionality. Default to true.  */
    /**
     * Allows InApp user to edit the PDF (rotate, duplicate pages, delete pages)
     * the output will be the edited pdfURI
     */
    /// Allows users to edit the PDF concatenation result before submitting
    var pdfEditIsOn: Boolean = true
    /** If true, documents are generated in PDF format. */
    var pdfFormatIsOn: Boolean = true
    /** maximum size of generated pdf */
    /**
     * Max PDF size in megabyte that would be generated in inApp.
     */
    /// PDF file size limit
    var pdfMaxSizeInMB = 10
    /** Enables the PDF preview. */
    /**
     * Allows user to preview PDF scan. If OFF, user will be taken to the stitch
     * screen right after the PDF scan finishes.
     */
    var pdfPreviewIsOn = false
    /** Specifies the primary color in hexadecimal format. */
    /// Defines the color on confirmation screens
    var primaryColor: String = "#005AC1"
    /** Specifies the dark primary color in hexadecimal format. */
    /// Defines the color on confirmation screens
    var primaryDarkColor = "#ADC6FF"
    /** Receipt id associated with the scan. */
    var receiptId = ""
    /**
     * These defaults apply whenever a key is absent or unreadable. Changing one changes behaviour
     * for every caller that leaves the setting out.
     */
    /** If true, a stitched PDF is returned. Default is `false`. */
    /**
     * Returns PDF stitched document in client application.
     */
    /// Creates a PDF document after all documents have been scanned and submitted
    var returnStitchedPDF = false
    /** When set to true, the ability to rotate the document will be available within the Lens viewfinder. Default to true.  */
    /**
     * If true, show the rotate button to rotate the image before being uploaded to
     * the cloud engine. If false, do not show the rotate button
     * */
    /// Use EXIF rotation
    var rotateDocIsOn = true
    /** Enables sending logs to server. Defaults to false */
    /// Save all logs for an offline export
    var saveLogsIsOn = true
    /**
     * Colors are kept as "#RRGGBB" strings, the same format the JSON is expected to supply.
     */
    /** Specifies the secondary color in hexadecimal format. */
    /// Defines the color on confirmation screens
    var secondaryColor = "#DBE2F9"
    /** Specifies the secondary color in dark mode in hexadecimal format. */
    /// Defines the color on confirmation screens
    var secondaryDarkColor = "#3F4759"
    /** If true, this in the LensCameraActivity will show the list of detected document type.*/
    /// Display the document types menu
    var showDocumentTypes: Boolean = false
    /** Counter for showing the guide. */
    /// Adds an overlay counter that returns the total amount of scans that were run
    var showGuideCounter = 0
    /** Shows the notice that capturing LCD screens is not allowed. */
    var showLCDIsNotAllowed: Boolean = false
    /** This property shows/hides release notes and documents info */
    /**
     * Holds a Fragment reference, not a flag, and is null by default.
     */
    /// Displays the "i" icon, where you can view which fields are required for the specific document type
    var showInfoButton: Fragment? = null
    /** Shows a warning when no document is detected. Default is `true`. */
    /// Prompts the user with an alert if no documents were found on the scanning page
    var showNoDocumentDetectedWarning = true
    /** Shows the number of stitched pages. Default is `false`. */
    /**
     * Show or hide the stitch number on the stitching screen
     * */
    /// Display the number beside the stitch button
    var showStitchCounterNumber: Boolean = false
    /** When true share button will be enabled. */
    var shareLogsIsOn: Boolean = false
    /** Controls the sharpening of noisy images. Default is `false` (disabled). */
    var softBinarizationIsOn: Boolean = false
    /** This property allow show/hide stitch feature. */
    /// Display the stitch button
    var stitchIsOn: Boolean = true
    /** This property allow get stitch documents sheet tutorial image. */
    /**
     * The three stitch flags are set independently. No combination is enforced in this class.
     */
    /// Return image to user after cropping/dewarping
    var stitchOtherIsOn: Boolean = false
    /** This property allow get stitch documents sheet localizable. */
    /// Display and allow the user to edit the stitched PDF file title on the confirmation page
    var stitchTitleIsOn = false
    /**
     * This field is nullable, but the reader below only ever assigns it a non-null number.
     */
    /** Pixel density multiplier for the stitched PDF page. */
    /**
     * Multiplier applied to the pixel density of stitched PDFs
     * */
    /// Stitched PDF pixel density multiplier
    var stitchedPDFPixelDensityMultiplier: Float? = 2.0f
    /** Specifies the submit button's background color in hexadecimal format. */
    /**
     * UIColor for the confirmation screen's submit button background
     */
    /**
     * Shares its default with submitButtonBackgroundColorDark, but the two are set separately.
     * Overriding only one leaves the other at "#005AC1".
     */
    var submitButtonBackgroundColor: String = "#005AC1"
    /** Specifies the submit button's background color in dark mode in hexadecimal format. */
    /// Changes the background color of the submit button throughout the app
    var submitButtonBackgroundColorDark: String = "#005AC1"
    /**
     * These defaults survive whenever the key is missing or its value fails to read.
     */
    /** Specifies the submit button's border color in hexadecimal format. */
    /**
     * UIColor for the confirmation screen's submit button border color
     */
    var submitButtonBorderColor: String = "#005AC1"
    /** Specifies the submit button's dark mode border color in hexadecimal format. */
    /// Changes the border color of the submit button throughout the app
    var submitButtonBorderColorDark: String = "#005AC1"
    /** Specifies the submit button's corner radius in pixels. */
    /**
     * Corner radius of the confirmation screen's submit button
     */
    /// Changes the corner radius of the submit button throughout the app, in pixels.
    var submitButtonCornerRadius: Int = 30
    /** Specifies the submit button's font color in hexadecimal format. */
    /**
     * UIColor for the confirmation screen's submit button font color
     */
    var submitButtonFontColor: String = "#FFFFFF"
    /** Specifies the submit button's font color in dark mode in hexadecimal format. */
    /// Changes the font color of the submit button throughout the app
    var submitButtonFontColorDark: String = "#FFFFFF"
    /** If true, submitting does not close the screen. */
    /// If true, camera keeps open after submit button is pressed. Defaults to false.
    var submitWithoutClose: Boolean = false
    /** This flag controls the visibility of the switch camera button. */
    /// Allows users to switch the app's camera between rear and front-facing
    var switchCameraIsOn = false
    /** Tags */
    /** List of tags used for tagging documents, like 'New Tag 1, New Tag 2' */
    /// List of tag(s) to add to the document
    var tags: ArrayList<String>? = null
    /** Add a list of default tag IDs this document should be associated with. */
    /// Tags currently selected for the document
    var tagsSelected: List<String>? = null
    /** Specifies the toolbar icons' color in hexadecimal format. @details This property is only applicable to Android. */
    /// Defines the toolbar buttons icons color
    var toolbarIconsColor: String = "#4A454A"
    /** Specifies the toolbar icons' color in dark mode in hexadecimal format. @details This property is only applicable to Android. */
    /// Defines the toolbar buttons icons color
    var toolbarIconsDarkColor: String = "#CEC6D6"
    /** Enables the "try again" hint for low light. */
    /// Interactive modal which prompts user to retake photo
    var tryAgainLightIsOn: Boolean = false
    /** Enables the use of an alternative OCR model. This property is optional. */
    /// Use the alternative OCR model
    var usesAlternativeOCRModel: Boolean = false
    /** Enables webhooks. */
    /// Enables the webhook
    var webhookIsOn: Boolean = false
    /** Enables zoom option for pdf. Defaults to 'true' */
    /// Allows users to use the zoom function
    var zoomIsOn = true

    /**
     * Has no entry in Keys, unlike isReactNative above it, which maps to IS_REACT_NATIVE.
     */
    internal var isPoa: Boolean = false

    // --------------------------------------------------
    // from here on, all attributes are used for app customization
    // --------------------------------------------------

    /**
     * Kept apart from showLcdIsNotAllowed further down, which defaults to false while this one
     * defaults to true. The Keys entry SHOW_LCD_NOT_ALLOWED carries "showLCDIsNotAllowed", which
     * matches neither property name exactly.
     */
    internal var lcdIsNotAllowed: Boolean = true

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

    /// Automatically set the date specified in this format parameter when submitting documents via API after they have been scanned. Format expected: YYYY-MM-DD
    internal var date: String? = null

    /// CHECK BACK IS ON
    internal var checkBackIsOn: Boolean = true

    /// CHECK BACK IS REQUIRED
    internal var checkBackIsRequired: Boolean = false

    /**
     * No Keys value spells this name, so a match by property name will not find this field. The
     * nearest string is "pdfPreviewIsOn".
     */
    internal var previewImagePdfIsOn: Boolean = false

    /// Return a PDF document
    internal var pdfIsOn: Boolean = true

    /// Use exif orientation
    internal var useExifOrientation: Boolean = false

    /// Set threshold for LCD-screen detection.
    internal var lCDScreenThresholdTolerance: Int? = null

    /// Interactive modal which prompts user to retake photo
    internal var autoLightDetectionTryAgainViewIsOn: Boolean = true

    /// Returns to the user distict JSON items from the document individually
    internal var extractFields: Boolean = true

    /// Enable Google Analytics for Firebase logging
    internal var isGoogleFirebaseAnalyticsLogEnabled: Boolean = false

    /**
     * Has no entry in Keys.
     */
    internal var splitLongImages: Boolean = false

    /// Display warning of not allowing LCD screens
    internal var showLcdIsNotAllowed: Boolean = false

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
         * These two strings say "checks", as in checksBackIsOn, while the other properties are checkBackIsOn and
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
         * Names pdfFormatIsOn, a property separate from the PDF flag pdfIsOn. A match by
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
        json.fourthPartSettings(settings)
        json.fifthPartSettings(settings)
        json.sixthPartSettings(settings)
        seventhPartSettings(json, settings)
        eighthPartSettings(json, settings)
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

    /**
     * Fills settings from this JSON object. Each key sits in its own try/catch, so a wrong-typed
     * or malformed value is only logged at debug level and the remaining keys are still read. An
     * absent key leaves the field as it was, with one exception: the extraction engine.
     */
    private fun JSONObject.secondPartSettings(settings: TortavikLensSettings) {
        // Each key is looked up by its camelCase name first, then by its snake_case name.
        // --- CATEGORIES ---
        run {
            val key = Keys.CATEGORIES
            try {
                // When both spellings are present, the camelCase one wins and the snake_case value
                // is ignored.
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) {
                    val arr = getJSONArray(name)
                    val list = ArrayList<String>()
                    for (i in 0 until arr.length()) {
                        list.add(arr.getString(i))
                    }
                    // The list is assigned only after every element is read. A failure partway
                    // through leaves the previous categories untouched rather than half-filled.
                    settings.categories = list
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasArray(): " + e.message)
            }
        }
        // --- CLEAN_BORDER_IS_ON ---
        run {
            val key = Keys.CLEAN_BORDER_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.cleanBorderIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- CHECK_BACK_IS_ON ---
        run {
            val key = Keys.CHECK_BACK_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.checksBackIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- CLOSE_CAMERA_ON_SUBMIT ---
        run {
            val key = Keys.CLOSE_CAMERA_ON_SUBMIT
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.closeCameraOnSubmit = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- CONFIDENCE_DETAILS_IS_ON ---
        run {
            val key = Keys.CONFIDENCE_DETAILS_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.confidenceDetailsIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- DATA_EXTRACTION_ENGINE ---
        settings.dataExtractionEngine = ExtractionEngine.TortavikCloudAPI
        run {
            val key = Keys.DATA_EXTRACTION_ENGINE
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) {
                    val engineKey = getString(name)
                    // Matching is exact and case-sensitive, so "Mobile" maps to TortavikCloudAPI.
                    settings.dataExtractionEngine = when(engineKey) {
                        "mobile" -> ExtractionEngine.TortavikInApp
                        "none" -> ExtractionEngine.None
                        else -> ExtractionEngine.TortavikCloudAPI
                    }
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): " + e.message)
            }
        }
        // --- DEFAULT_SELECTED_DOCUMENT_TYPE ---
        run {
            val key = Keys.DEFAULT_SELECTED_DOCUMENT_TYPE
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) {
                    val docKey = getString(name)
                    // An unknown name falls back to OTHER here, while an unknown name in the
                    // document types list falls back to RECEIPT.
                    settings.defaultSelectedDocumentType = when (docKey) {
                        "any_document" -> DocumentType.ANY_DOCUMENT
                        "receipt" -> DocumentType.RECEIPT
                        "long_receipt" -> DocumentType.LONG_RECEIPT
                        "credit_card" -> DocumentType.CREDIT_CARD
                        "business_card" -> DocumentType.BUSINESS_CARD
                        "check" -> DocumentType.CHECK
                        "bill" -> DocumentType.BILL
                        "barcodes" -> DocumentType.BARCODES
                        "code" -> DocumentType.CODE
                        "other" -> DocumentType.OTHER
                        "w2" -> DocumentType.W2
                        "w9" -> DocumentType.W9
                        "bank_statements" -> DocumentType.BANK_STATEMENTS
                        "insurance_card" -> DocumentType.INSURANCE_CARD
                        "passport" -> DocumentType.PASSPORT
                        "driver_license" -> DocumentType.DRIVER_LICENSE
                        "nutrition_facts" -> DocumentType.NUTRITION_FACTS
                        "shipping_label" -> DocumentType.SHIPPING_LABEL
                        else -> DocumentType.OTHER
                    }
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): " + e.message)
            }
        }
        // --- DETECT_BLUR_RESPONSE_IS_ON ---
        run {
            val key = Keys.DETECT_BLUR_RESPONSE_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.detectBlurResponseIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- DEWARPING_IS_ON ---
        run {
            val key = Keys.DEWARPING_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.dewarpingIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- DICTATE_IS_ON ---
        run {
            val key = Keys.DICTATE_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.dictateIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- BROWSE_DOCUMENT_DETECTOR_IS_ON ---
        run {
            val key = Keys.BROWSE_DOCUMENT_DETECTOR_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.browseDocumentDetectorIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- BROWSE_IS_ON ---
        run {
            val key = Keys.BROWSE_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.browseIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- BROWSE_OTHER_IS_ON ---
        run {
            val key = Keys.BROWSE_OTHER_IS_ON
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) settings.browseOtherIsOn = getBoolean(name)
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): " + e.message)
            }
        }
        // --- CAMERA_PROCESSING_MODE ---
        run {
            val key = Keys.CAMERA_PROCESSING_MODE
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) {
                    val modeKey = getString(name)
                    // An unknown mode string gives Document. A missing key keeps the current mode.
                    settings.cameraProcessingMode = when (modeKey) {
                        "document" -> CameraProcessingMode.Document
                        "card" -> CameraProcessingMode.Card
                        else -> CameraProcessingMode.Document
                    }
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasString(): " + e.message)
            }
        }
        // --- Without DOCUMENT_TYPES, the list holds only this instance's default selected type (OTHER if unset) ---
        if (!has(Keys.DOCUMENT_TYPES.value)) {
            val list = ArrayList<DocumentType>()
            settings.documentTypes = list
            // Reads the enclosing instance's default type, not the settings argument's. This block
            // runs after the default-type block, so when both are the same object, a default
            // parsed above is used. For example, {"defaultSelectedDocumentType":"check"} with no
            // document types gives [CHECK].
            list.add(this@TortavikLensSettings.defaultSelectedDocumentType ?: DocumentType.OTHER)
        }
    }

    /**
     * Reads only the document types key, looking up camelCase first, then snake_case, like the
     * keys above.
     */
    private fun JSONObject.thirdPartSettings(settings: TortavikLensSettings) {
        run {
            val key = Keys.DOCUMENT_TYPES
            try {
                val name = if (has(key.value)) key.value else if (has(key.snakeValue)) key.snakeValue else null
                if (name != null) {
                    val arr = getJSONArray(name)
                    // The previous list is replaced before parsing. An empty array gives an empty
                    // list, and an element failing midway leaves only the types added before it.
                    settings.documentTypes = arrayListOf()
                    for (i in 0 until arr.length()) {
                        val docKey = arr.getString(i)
                        // Unknown names fall back to RECEIPT
                        var docType = DocumentType.RECEIPT
                        // Each comparison runs in turn, and the names are distinct, so at most one
                        // assignment fires. Duplicate names in the array produce duplicate
                        // entries.
                        docKey.doIfEquals("receipt") { docType = DocumentType.RECEIPT }
                        docKey.doIfEquals("long_receipt") { docType = DocumentType.LONG_RECEIPT }
                        docKey.doIfEquals("any_document") { docType = DocumentType.ANY_DOCUMENT }
                        docKey.doIfEquals("credit_card") { docType = DocumentType.CREDIT_CARD }
                        docKey.doIfEquals("business_card") { docType = DocumentType.BUSINESS_CARD }
                        docKey.doIfEquals("check") { docType = DocumentType.CHECK }
                        docKey.doIfEquals("bill") { docType = DocumentType.BILL }
                        docKey.doIfEquals("code") { docType = DocumentType.CODE }
                        docKey.doIfEquals("other") { docType = DocumentType.OTHER }
                        docKey.doIfEquals("w2") { docType = DocumentType.W2 }
                        docKey.doIfEquals("w9") { docType = DocumentType.W9 }
                        docKey.doIfEquals("barcodes") { docType = DocumentType.BARCODES }
                        docKey.doIfEquals("bank_statements") { docType = DocumentType.BANK_STATEMENTS }
                        docKey.doIfEquals("insurance_card") { docType = DocumentType.INSURANCE_CARD }
                        docKey.doIfEquals("passport") { docType = DocumentType.PASSPORT }
                        docKey.doIfEquals("driver_license") { docType = DocumentType.DRIVER_LICENSE }
                        docKey.doIfEquals("nutrition_facts") { docType = DocumentType.NUTRITION_FACTS }
                        docKey.doIfEquals("shipping_label") { docType = DocumentType.SHIPPING_LABEL }
                        // Safe call only because the property is a nullable var; it was set to a
                        // non-null list just above.
                        settings.documentTypes?.add(docType)
                    }
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasArray(): " + e.message)
            }
        }
    }

    /**
     * Exact, case-sensitive equality, so "Receipt" or " receipt" does not match.
     */
    private fun String.doIfEquals(other: String, block: () -> Unit) {
        if (this == other) block()
    }

    /**
     *  private extension to find string/boolean values from the given JSONObject by using the [Keys].
     *  The camel-case key is tried first, then the snake-case key.
     */
    private fun JSONObject.fourthPartSettings(settings: TortavikLensSettings) {

        // Camel-case key wins when both forms are present. If it holds a value of the wrong type,
        // the exception is caught and the snake-case key is not tried.
        fun JSONObject.doIfHasString(key: Keys, execute: (String) -> Unit) {
            try {
                if (has(key.value)) {
                    execute(getString(key.value))
                } else if (has(key.snakeValue)) {
                    execute(getString(key.snakeValue))
                }
            } catch (e: Exception) {
                // A read failure is only logged, so the setting keeps its current value and the
                // remaining keys are still applied.
                Log.d("JsonExt", "doIfHasString(): ${e.message}")
            }
        }

        fun JSONObject.doIfHasBoolean(key: Keys, execute: (Boolean) -> Unit) {
            try {
                if (has(key.value)) {
                    execute(getBoolean(key.value))
                } else if (has(key.snakeValue)) {
                    execute(getBoolean(key.snakeValue))
                }
            } catch (e: Exception) {
                Log.d("JsonExt", "doIfHasBoolean(): ${e.message}")
            }
        }

        // Each key writes a different property, so call order doesn't matter. Keys absent from the
        // JSON leave the defaults below untouched.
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
                // original image size above is read as a double and keeps its fraction.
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
        val showDocumentTypesKey = Keys.SHOW_DOCUMENT_TYPES
        try {
            if (has(showDocumentTypesKey.value)) {
                settings.showDocumentTypes = getBoolean(showDocumentTypesKey.value)
            } else if (has(showDocumentTypesKey.snakeValue)) {
                settings.showDocumentTypes = getBoolean(showDocumentTypesKey.snakeValue)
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
        json.doIfHasString(Keys.SUBMIT_BUTTON_BORDER_COLOR.value, Keys.SUBMIT_BUTTON_BORDER_COLOR.snakeValue) { value ->
            settings.submitButtonBorderColor = value
        }

        // The JSON value is read with getInt, so a key holding something other than an integer
        // leaves the default of 30 in place.
        json.doIfHasInt(Keys.SUBMIT_BUTTON_CORNER_RADIUS.value, Keys.SUBMIT_BUTTON_CORNER_RADIUS.snakeValue) { value ->
            settings.submitButtonCornerRadius = value
        }

        json.doIfHasString(Keys.SUBMIT_BUTTON_FONT_COLOR.value, Keys.SUBMIT_BUTTON_FONT_COLOR.snakeValue) { value ->
            settings.submitButtonFontColor = value
        }

        // The parsed list replaces any earlier tags as a whole; entries are not merged.
        json.doIfHasArray(Keys.TAGS.value, Keys.TAGS.snakeValue) { value ->
            settings.tags = value
        }

        json.doIfHasString(Keys.TOOLBAR_ICONS_COLOR.value, Keys.TOOLBAR_ICONS_COLOR.snakeValue) { value ->
            settings.toolbarIconsColor = value
        }

        json.doIfHasString(Keys.TOOLBAR_ICONS_DARK_COLOR.value, Keys.TOOLBAR_ICONS_DARK_COLOR.snakeValue) { value ->
            settings.toolbarIconsDarkColor = value
        }

        json.doIfHasBoolean(Keys.ZOOM_IS_ON.value, Keys.ZOOM_IS_ON.snakeValue) { value ->
            settings.zoomIsOn = value
        }

        json.doIfHasString(Keys.DIALOG_MESSAGE_COLOR.value, Keys.DIALOG_MESSAGE_COLOR.snakeValue) { value ->
            settings.dialogMessageColor = value
        }

        json.doIfHasString(Keys.DIALOG_MESSAGE_COLOR_DARK.value, Keys.DIALOG_MESSAGE_COLOR_DARK.snakeValue) { value ->
            settings.dialogMessageColorDark = value
        }

        json.doIfHasString(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR.value, Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR.snakeValue) { value ->
            settings.dialogRightButtonTextColor = value
        }
        // Each dark variant is read from its own key. It is never derived from the light value, so
        // setting only the light colour leaves the dark one null.
        json.doIfHasString(Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK.value, Keys.DIALOG_RIGHT_BUTTON_TEXT_COLOR_DARK.snakeValue) { value ->
            settings.dialogRightButtonTextColorDark = value
        }
        json.doIfHasString(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR.value, Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR.snakeValue) { value ->
            settings.dialogLeftButtonTextColor = value
        }
        json.doIfHasString(Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK.value, Keys.DIALOG_LEFT_BUTTON_TEXT_COLOR_DARK.snakeValue) { value ->
            settings.dialogLeftButtonTextColorDark = value
        }

        json.doIfHasString(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR.value, Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR.snakeValue) { value ->
            settings.dialogRightButtonBackgroundColor = value
        }
        json.doIfHasString(Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK.value, Keys.DIALOG_RIGHT_BUTTON_BACKGROUND_COLOR_DARK.snakeValue) { value ->
            settings.dialogRightButtonBackgroundColorDark = value
        }

    }

    /**
     * This follows the same rules as seventhPartSettings. A key that is absent or unreadable
     * leaves the field at its declared default.
     */
    private fun eighthPartSettings(json: JSONObject, settings: TortavikLensSettings) {
        json.doIfHasString(Keys.DOCUMENT_TYPES_TEXT_COLOR.value, Keys.DOCUMENT_TYPES_TEXT_COLOR.snakeValue) { value ->
            settings.documentTypesTextColor = value
        }

        json.doIfHasBoolean(Keys.BARCODE_EXTRACTION_IS_ON.value, Keys.BARCODE_EXTRACTION_IS_ON.snakeValue) { value ->
            settings.barcodeExtractionIsOn = value
        }
        json.doIfHasBoolean(Keys.WEBHOOK_IS_ON.value, Keys.WEBHOOK_IS_ON.snakeValue) { value ->
            settings.webhookIsOn = value
        }

        json.doIfHasBoolean(Keys.AUTO_CROP_BROWSER_IS_ON.value, Keys.AUTO_CROP_BROWSER_IS_ON.snakeValue) { value ->
            settings.autoCropBrowserIsOn = value
        }

        // The JSON key is CHECK_BACK_IS_REQUIRED, while the field is checksBackIsRequired. These
        // names differ, so keep them paired when renaming either one.
        json.doIfHasBoolean(Keys.CHECK_BACK_IS_REQUIRED.value, Keys.CHECK_BACK_IS_REQUIRED.snakeValue) { value ->
            settings.checksBackIsRequired = value
        }

        json.doIfHasBoolean(Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.value, Keys.SHOW_NO_DOCUMENT_DETECTED_WARNING.snakeValue) { value ->
            settings.showNoDocumentDetectedWarning = value
        }

        json.doIfHasBoolean(Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.value, Keys.AUTO_DELETE_LOCAL_RESOURCES_AFTER_PROCESSING.snakeValue) { value ->
            settings.autoDeleteLocalResourcesAfterProcessing = value
        }

        json.doIfHasBoolean(Keys.GLARE_DETECTION_IS_ON.value, Keys.GLARE_DETECTION_IS_ON.snakeValue) { value ->
            settings.glareDetectionIsOn = value
        }

        json.doIfHasBoolean(Keys.NO_COMPRESS_ON_WIFI.value, Keys.NO_COMPRESS_ON_WIFI.snakeValue) { value ->
            settings.noCompressOnWifi = value
        }

        json.doIfHasBoolean(Keys.AUTO_TAG_DEVICE_ID.value, Keys.AUTO_TAG_DEVICE_ID.snakeValue) { value ->
            settings.autoTagDeviceId = value
        }

        json.doIfHasBoolean(Keys.AUTO_TAG_LENS_VERSION.value, Keys.AUTO_TAG_LENS_VERSION.snakeValue) { value ->
            settings.autoTagLensVersion = value
        }

        json.doIfHasBoolean(Keys.AUTO_TAG_PLATFORM.value, Keys.AUTO_TAG_PLATFORM.snakeValue) { value ->
            settings.autoTagPlatform = value
        }

        json.doIfHasBoolean(Keys.USES_ALTERNATIVE_OCR_MODEL.value, Keys.USES_ALTERNATIVE_OCR_MODEL.snakeValue) { value ->
            settings.usesAlternativeOCRModel = value
        }

        json.doIfHasBoolean(Keys.ENABLE_SCREENSHOTS.value, Keys.ENABLE_SCREENSHOTS.snakeValue) { value ->
            settings.enableScreenshots = value
        }
    }

    // Reads colour, font, info-button, try-again and device-UUID values from this JSON object
    // into the given settings instance, accepting both camelCase and snake_case keys.
    private fun JSONObject.ninthPartSettings(settings: TortavikLensSettings) {
        // Every setting is read independently, so their order here doesn't matter.
        doIfHasString(Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.value,
            Keys.DOCUMENT_TYPES_TEXT_COLOR_DARK.snakeValue) { value ->
            settings.documentTypesTextColorDark = value
        }

        doIfHasString(Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.value,
            Keys.SUBMIT_BUTTON_BACKGROUND_COLOR_DARK.snakeValue) { value ->
            settings.submitButtonBackgroundColorDark = value
        }

        doIfHasString(Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.value,
            Keys.SUBMIT_BUTTON_BORDER_COLOR_DARK.snakeValue) { value ->
            settings.submitButtonBorderColorDark = value
        }

        doIfHasString(Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.value,
            Keys.SUBMIT_BUTTON_FONT_COLOR_DARK.snakeValue) { value ->
            settings.submitButtonFontColorDark = value
        }

        doIfHasString(Keys.DOC_DETECT_FILL_COLOR_DARK.value,
            Keys.DOC_DETECT_FILL_COLOR_DARK.snakeValue) { value ->
            settings.docDetectFillUIColorDark = value
        }

        doIfHasString(Keys.DOC_DETECT_STROKE_COLOR_DARK.value,
            Keys.DOC_DETECT_STROKE_COLOR_DARK.snakeValue) { value ->
            settings.docDetectStrokeUIColorDark = value
        }

        doIfHasString(Keys.BACKGROUND_COLOR_CONFIRMATION.value,
            Keys.BACKGROUND_COLOR_CONFIRMATION.snakeValue) { value ->
            settings.backgroundColorConfirmationScreen = value
        }

        doIfHasString(Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.value,
            Keys.BACKGROUND_DARK_COLOR_CONFIRMATION.snakeValue) { value ->
            settings.backgroundDarkColorConfirmationScreen = value
        }
        // A Fragment is not a JSON type, so this only matches an object put into the JSONObject
        // directly, never parsed text.
        doIfHasFragment(Keys.SHOW_INFO_BUTTON.value,
            Keys.SHOW_INFO_BUTTON.snakeValue) { value ->
            settings.showInfoButton = value
        }

        doIfHasBoolean(Keys.TRY_AGAIN_LIGHT_IS_ON.value,
            Keys.TRY_AGAIN_LIGHT_IS_ON.snakeValue) { value ->
            settings.tryAgainLightIsOn = value
        }

        doIfHasString(Keys.FONT.value,
            Keys.FONT.snakeValue) { value ->
            settings.font = value
        }

        doIfHasString(Keys.DEVICE_USER_UUID.value,
            Keys.DEVICE_USER_UUID.snakeValue) { value ->
            settings.deviceUserUuid = value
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
        json.put(Keys.DATA_EXTRACTION_ENGINE.value, this.extractionEngineName)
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
    private val extractionEngineName: String
        get() = when (dataExtractionEngine) {
            ExtractionEngine.TortavikInApp -> "mobile"
            ExtractionEngine.TortavikCloudAPI -> "api"
            else -> "none"
        }

}
