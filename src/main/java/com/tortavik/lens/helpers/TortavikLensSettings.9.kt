package com.tortavik.lens.helpers

import androidx.fragment.app.Fragment
import com.tortavik.lens.helpers.models.Category
import com.tortavik.lens.helpers.models.CustomerProject
import com.tortavik.lens.helpers.models.Job
import com.tortavik.lens.helpers.models.Tag

/** Configuration options for the Lens scanner. */
class TortavikLensSettings {

    /** Enum for specifying the camera processing mode */
    enum class CameraProcessingMode {
        /** Uses document detection. */
        Document,
        /** Uses card detection. */
        Card
    }

    /** Enum for specifying external data extraction engine */
    enum class ExtractionEngine {
        /** Extracts data through the cloud API. */
        TortavikCloudAPI,
        /** Extracts data in the app. */
        TortavikInApp,
        /** Uses no data extraction at all. */
        None
    }

    /**
     * Trade-off between speed and accuracy for credit card auto-capture, read through
     * creditCardAutoCaptureMode, which defaults to Normal. The entries are listed from fastest to
     * most accurate, so code that relies on their ordinal order breaks if they are reordered.
     */
    enum class CreditCardAutoCaptureMode {
        /** Highest processing speed but reduced accuracy */
        Speed,
        /** A balance between speed and accuracy */
        Normal,
        /** Highest accuracy but slower */
        Accuracy
    }

    // MARK: Public Properties

    /** Controls the sharpening of noisy images. Default is `true` (enabled). */
    var softBinarizationIsOn = true

    /** If true, a stitched PDF is returned. Default is `false`. */
    var returnStitchedPDF = false

    /** Pixel density multiplier for the stitched PDF page. */
    var stitchedPDFPixelDensityMultiplier: Float? = null

    /** If true, GPU acceleration is enabled for processing. */
    var gpuIsOn = true

    /** If true, remote settings from the server are ignored. Default is `false` (disabled). */
    var ignoreRemoteSettings = false

    /** If true, the captured images will have their white borders removed. Default is `false`. */
    var cleanBorderIsOn = false

    /** Add a list of default tag IDs this document should be associated with. */
    var tagsSelected: List<String>? = null

    /** List of categories used for tagging documents. */
    var categoriesList: List<Category>? = null

    /** List of category names. */
    var categories: ArrayList<String>? = null

    /** List of tags used for tagging documents, like 'New Tag 1, New Tag 2' */
    var tags: ArrayList<String>? = null

    /** Core tags available for documents. */
    var coreTags: List<Tag>? = null

    /** Category for tagging all the documents from autotag, like 'New Tag 1' */
    var category: Category? = null

    /** Enables camera access for the image gallery, allowing photo capture during import. Default is 'false'. */
    var galleryIcon = false

    /** Enables multiple image selection from gallery. Default is 'false'. */
    private var galleryMultipleSelectionIsOn = false
    /**
     * Read-only access to galleryMultipleSelectionIsOn. The field is private and has no setter, so
     * code outside this class can read it but never change it. Within this class only the
     * initializer assigns it, so this returns false.
     */
    fun getGalleryMultipleSelectionIsOn(): Boolean = galleryMultipleSelectionIsOn

    /** If true, documents are deleted after processing. */
    var autoDeleteAfterProcessing = false

    /** Determines whether the card number is detected. Default is `true`. */
    var creditCardDetectCardNumber = true

    /** Determines whether the card holder name is detected. Default is `true`. */
    var creditCardDetectCardHolderName = true

    /** Determines whether the card date is detected. Default is `true`. */
    var creditCardDetectCardDate = true

    /** Determines whether the card CVC is detected. Default is `true`. */
    var creditCardDetectCardCVC = true

    /** Auto-capture mode used for credit cards. Default is `Normal`. */
    var creditCardAutoCaptureMode = CreditCardAutoCaptureMode.Normal

    /** Top margin of the credit card frame. */
    var creditCardMarginTop = 100

    /** Bottom margin of the credit card frame. */
    var creditCardMarginBottom = 0

    /** Camera processing mode. Default is `Document`. */
    var cameraProcessingMode = CameraProcessingMode.Document

    /** Defines the default document type used for document processing. */
    var anyDocumentTemplate: String = ""

    /**  Determines if the app should use location services. Default is true.  */
    var locationServicesIsOn = true

    /** The External ID associated with this document, used for further processing. */
    var externalId: String? = ""

    /** Options for choose data extraction methods. */
    var dataExtractionEngine = ExtractionEngine.TortavikCloudAPI

    /** When true share button will be enabled. */
    var shareLogsIsOn = false

    /** This property is for should ask for BrowseDocument tutorial. */
    var browseOtherIsOn = false

    /** If true, multiple documents can be captured. */
    var multipleDocumentsIsOn = false

    /** If true, multiple pages can be captured. */
    var multiplePagesCaptureIsOn = false

    /** Toggles detection of low light conditions to trigger a warning. Default is `true`. */
    var autoLightDetectionIsOn = true

    /** Sets a user uuid assigned to the device. Defaults to an empty string */
    var deviceUserUuid: String? = ""

    /** Sets the max number of scans a an user can persist in a package */
    var packageMaxScans: Int? = null

    /** Specifies the regex pattern for document detection validation. */
    var ocrRegex = ""

    /** Specifies the height of bottom sheet, whether to be fixed or to be set proportionately to match screen height. */
    var ocrViewHeight: Int? = null

    /** Specifies the width of bottom sheet. */
    var ocrViewWidth: Int? = null

    /** Specifies the radius for bottom sheet corners. */
    var ocrViewCornerRadius: Int? = null

    /** Name of the notification channel used while processing. */
    var notificationChannelName: String? = null

    /** This property allow get stitch documents sheet tutorial image. */
    var stitchOtherIsOn = true

    /** This property allow get stitch documents sheet localizable. */
    var stitchTitleIsOn = true

    /** This property allow show/hide stitch feature. */
    var stitchIsOn = true

    /** This property shows/hides release notes and documents info */
    var showInfoButton: Fragment? = null

    /** Name of the AWS region. */
    var awsRegion: String? = null

    /** Specifies a background color of the confirmation screen just below and on the sides of the displayed image. Background is only visible when zoomed-in. */
    var backgroundColorConfirmationScreen = "#000000"

    /** Specifies the document types to be processed. */
    var documentTypes: ArrayList<DocumentType>? = null

    /** Specifies the document types' text color in hexadecimal format. */
    var documentTypesTextColor: String? = null

    /** Specifies the document types' text color in dark mode in hexadecimal format. */
    var documentTypesTextColorDark: String? = null

    /** Specifies the submit button's background color in hexadecimal format. */
    var submitButtonBackgroundColor = ""

    /** Specifies the submit button's border color in hexadecimal format. */
    var submitButtonBorderColor = ""

    /** Specifies the submit button's font color in hexadecimal format. */
    var submitButtonFontColor = ""

    /** Specifies the submit button's dark mode border color in hexadecimal format. */
    var submitButtonBorderColorDark = ""

    /** Specifies the submit button's font color in dark mode in hexadecimal format. */
    var submitButtonFontColorDark = ""

    /** Specifies the submit button's corner radius in pixels. */
    var submitButtonCornerRadius = 10

    /** Specifies the submit button's background color in dark mode in hexadecimal format. */
    var submitButtonBackgroundColorDark = ""

    /** If true, submitting does not close the screen. */
    var submitWithoutClose: Boolean = false

    /** Specifies the toolbar icons' color in hexadecimal format. @details This property is only applicable to Android. */
    var toolbarIconsColor = ""

    /** Specifies the toolbar icons' color in dark mode in hexadecimal format. @details This property is only applicable to Android. */
    var toolbarIconsDarkColor = ""

    /** Dialog left button text color in hexadecimal format. */
    var dialogLeftButtonTextColor: String? = null

    /** Dialog left button text color in dark mode in hexadecimal format. */
    var dialogLeftButtonTextColorDark: String? = null

    /** Dialog message color in hexadecimal format. */
    var dialogMessageColor: String? = null

    /** Dialog message color in dark mode in hexadecimal format. */
    var dialogMessageColorDark: String? = null

    /** Dialog right button background color in hexadecimal format. */
    var dialogRightButtonBackgroundColor: String? = null

    /** Dialog right button background color in dark mode in hexadecimal format. */
    var dialogRightButtonBackgroundColorDark: String? = null

    /** Dialog right button text color in hexadecimal format. */
    var dialogRightButtonTextColor: String? = null

    /** Dialog right button text color in dark mode in hexadecimal format. */
    var dialogRightButtonTextColorDark: String? = null

    /** Notes associated with the document. */
    var notes: String? = null

    /** Specifies the color for the accent button in hexadecimal format. */
    var accentColor: String? = ""

    /** Specifies the dark color for the accent button in hexadecimal format. */
    var accentDarkColor: String? = ""

    /** Specifies the font used in the application. */
    var font = ""

    /** Specifies the primary color in hexadecimal format. */
    var primaryColor = ""

    /** Specifies the dark primary color in hexadecimal format. */
    var primaryDarkColor = ""

    /** Specifies the secondary color in hexadecimal format. */
    var secondaryColor = ""

    /** Specifies the secondary color in dark mode in hexadecimal format. */
    var secondaryDarkColor = ""


    /** Sets the color of the OCR detection stroke */
    var docDetectStrokeUIColor: String? = null

    /** Sets the color of the OCR detection stroke in dark mode */
    var docDetectStrokeUIColorDark: String? = null

    /** Optional drawable resource id of a custom brand image. */
    var brandImage: Int? = null

    /** Sets the customer to be associated with the scan by default. */
    var customer: CustomerProject? = null

    /** Available customers to be used when processing documents */
    var customers: List<CustomerProject>? = null

    /** Available cost codes to be used when processing documents */
    var costCodes: List<Job>? = null

    /** Sets the cost code to be associated with the scan by default. */
    var costCode: Job? = null

    /** Sets the is reimbursable flag to be associated with the scan by default. */
    var isReimbursableDefault: Boolean = false

    /** Enables the concurrent reading of barcodes. Defaults to false */
    var barcodeExtractionIsOn = false

    /** Enables sending logs to server. Defaults to false */
    var saveLogsIsOn = false

    /** Enables a float icon menu. Defaults to true */
    var floatMenu = true

    /** Receipt id associated with the scan. */
    var receiptId: String = ""

    /** Enables dictation. Defaults to true */
    var dictateIsOn = true

    /** Sets the option to copy the taken docs into a Gallery folder on the device or not. Defaults to true. */
    var backupDocsToGallery: Boolean = true

    /** If true, documents are tagged with the device id. */
    var autoTagDeviceId: Boolean = false

    /** If true, documents are tagged with the Lens version. */
    var autoTagLensVersion: Boolean = false

    /** If true, documents are tagged with their source. */
    var autoTagSource:Boolean= false

    /** If true, documents are tagged with the platform. */
    var autoTagPlatform: Boolean = false

    /** Enables the auto rotate of the document after processing the document when open from Gallery or Browser. */
    var autoRotateIsOn = false

    /** Enables whether an image taken from the camera can be corrected for skew, with automatic rotation. */
    var autoSkewCorrectionIsOn = false

    /** When set to true, the captured image will be automatically submitted after it is cropped. */
    var autoSubmitDocumentOnCapture = false

    /** When set to true, the ability to rotate the document will be available within the Lens viewfinder. Default to true.  */
    var rotateDocIsOn = true

    /** Enables blur detection response in auto-capture. Defaults to false */
    var detectBlurResponseIsOn = false

    /** Enables blur detection during auto-capture. Defaults to false */
    var blurDetectionInAutocaptureIsOn = false

    /** This property shows how many times should lens detect a document and capture it.  */
    var autoCaptureFrameConfidence = 10

    /** Margin ratio applied to document detection during auto-capture. */
    var autoCaptureMarginRatio = 0.0

    /** Enables auto-capture for other document types. Default is `true`. */
    var autoCaptureOtherIsOn = true

    /** Enables zoom option for pdf. Defaults to 'false' */
    var zoomIsOn = false

    /** This property shows are opened an app from the React Native wrapper. It is automatically injected in the android lens wrapper. */
    var isReactNative = false

    /** If true, the production environment is used. */
    var isProduction = false

    /** Enables close camera on submit button. Defaults to 'true' */
    var closeCameraOnSubmit: Boolean = true

    /** Sets backgroundColor of the confirmation screen just below and on the sides of the displayed image. Background is only visible when zoomed-in. */
    var backgroundDarkColorConfirmationScreen: String? = "#000000"

    /** If true, documents are generated in PDF format. */
    var pdfFormatIsOn: Boolean = true

    /** Maximum size in MB of the original image. */
    var originalImageMaxSizeInMB: Float? = 7.5f

    /** Document type to override the initial classification. */
    var anyDocumentType: AnyDocumentType? = null

    /** Version of the host app. */
    var appVersion: String? = null

    /** If true, this setting allows enable clean bg and pdf edit functionality. Default to true.  */
    var pdfEditIsOn: Boolean = true

    /** Enables the PDF preview. */
    var pdfPreviewIsOn: Boolean = false

    /** Enables no compression on wifi. Defaults to 'false' */
    var noCompressOnWifi: Boolean = false

    /** If true, this in the LensCameraActivity will show the list of detected document type.*/
    var showDocumentTypes: Boolean = false

    /** Counter for showing the guide. */
    var showGuideCounter: Int = 0

    /** maximum size of generated pdf */
    var pdfMaxSizeInMB: Int = 5

    /** Enables the computeIsOn property. */
    var computeIsOn: Boolean = true

    /** If true, this setting allows enable browse icon on viewfinder when open camera. Confirmation Screen. Default to true.  */
    var browseIsOn: Boolean = true

    /** If true, this setting param allow show picture icon for gallery import. Default true.  */
    var galleryIsOn: Boolean = true

    /** Enables the gallery for other document types. Default is `true`. */
    var galleryOtherIsOn: Boolean = true

    /** This property can enable and disable detect-glare. */
    var glareDetectionIsOn: Boolean = true

    /** This property can enable and disable getBlurDetection. */
    var blurDetectionIsOn: Boolean = true

    /** If true, documents imported from the gallery are cropped automatically. Default is `false`. */
    var autoCropGalleryIsOn: Boolean = false

    /** If true, documents imported from the browser are cropped automatically. Default is `false`. */
    var autoCropBrowserIsOn: Boolean = false

    /** Shows a warning when no document is detected. Default is `true`. */
    var showNoDocumentDetectedWarning: Boolean = true

    /** Enables confidence details for extracted data. Default false.*/
    var confidenceDetailsIsOn: Boolean = false

    /** Allows user to select a predetermined default document type */
    var defaultSelectedDocumentType: DocumentType? = null

    /** This property automatically detect document and crop.Default is true.*/
    var autoDocDetectionAndCropIsOn: Boolean = true

    /** This property automatically capture image */
    var autoCaptureIsOn: Boolean = false

    /** This property automatically delete local resources. */
    var autoDeleteLocalResourcesAfterProcessing: Boolean = true

    /** When set to true, the document detector will be enabled in the gallery. Default is `true`. */
    var galleryDocumentDetectorIsOn: Boolean = true

    /** This property stores the document detection color as a hexadecimal string. Default is `#9653BF8A`. */
    var docDetectFillUIColor: String = "#9653BF8A"

    /** This property stores the document detection dark color as a hexadecimal string. Default is `#9653BF8A`. */
    var docDetectFillUIColorDark: String = "#9653BF8A"

    /** This property can enable screenshots. */
    var enableScreenshots: Boolean = true

    /** Enables attach document mode. */
    var attachDocumentMode: Boolean = false

    /** Add a more settings menu  */
    var moreSettingsMenuIsOn: Boolean = true

    /** Add a more menu  */
    var moreMenuIsOn: Boolean = true

    /** When set to true, the document detector will be enabled when browsing files. Default is `true`. */
    var browseDocumentDetectorIsOn: Boolean = true

    /** Shows the number of stitched pages. Default is `true`. */
    var showStitchCounterNumber: Boolean = true

    /** This flag controls the visibility of the switch camera button. */
    var switchCameraIsOn: Boolean = true

    /** When set to true, after the photo has been scanned, the camera will close. */
    var afterScanCloseCameraIsOn: Boolean = false

    /** Allows submitting low quality documents. */
    var allowSubmitLowQualityDocsIsOn: Boolean = false

    /** Allows submitting documents that were not detected. */
    var allowSubmitUndetectedDocsIsOn: Boolean = false

    /** Enables manual cropping. */
    var manualCropIsOn: Boolean = false

    /** Enables address parsing. */
    var parseAddressIsOn: Boolean = false

    /** Enables the "try again" hint for low light. */
    var tryAgainLightIsOn: Boolean = false

    /** Enables webhooks. */
    var webhookIsOn: Boolean = false

    /** Enables the use of an alternative OCR model. This property is optional. */
    var usesAlternativeOCRModel: Boolean = false

    /** Shows the notice that capturing LCD screens is not allowed. */
    var showLCDIsNotAllowed: Boolean = true

    /** Enables the capture of the back of checks. */
    var checksBackIsOn: Boolean = false

    /** Requires the back of checks to be captured. */
    var checksBackIsRequired: Boolean = false

    /** Enables boost mode. */
    var boostModeIsOn: Boolean = false

    /** Enables bounding boxes. */
    var boundingBoxesIsOn: Boolean = false

    /** Enables dewarping of captured documents. */
    var dewarpingIsOn: Boolean = false

    /** Enables fraud detection. */
    var fraudDetectionIsOn: Boolean = false

    /** Domain used for e-mail CC. */
    var emailCCDomain: String = "mail.example"

    /** Enables e-mail CC. Default is `true`. */
    var emailCCIsOn: Boolean = true
}
