package com.tortavik.lens.helpers

import android.util.Log
import org.json.JSONObject

class TortavikLensSettings {
    var dewarpingIsOn: Boolean = false

    var dictateIsOn: Boolean = true

    // Browse
    var browseDocumentDetectorIsOn: Boolean = true

    var browseIsOn: Boolean = true

    var browseOtherIsOn: Boolean = false

    var cameraProcessingMode: CameraProcessingMode = CameraProcessingMode.Document
    var closeCameraOnSubmit: Boolean = true
    var categories: ArrayList<String>? = null
    var cleanBorderIsOn: Boolean = false
    var checksBackIsOn: Boolean = false
    var confidenceDetailsIsOn: Boolean = false
    /**
     * The extraction engine to use. Read from JSON as:
     * - [ExtractionEngine.TortavikInApp]    – "mobile"
     * - [ExtractionEngine.None]           – "none"
     * - [ExtractionEngine.TortavikCloudAPI] – any other value (default)
     */
    var dataExtractionEngine: ExtractionEngine = ExtractionEngine.TortavikCloudAPI
    var defaultSelectedDocumentType: DocumentType? = null
    var detectBlurResponseIsOn: Boolean = false
    var documentTypes: ArrayList<DocumentType>? = null

    enum class ExtractionEngine { TortavikCloudAPI, TortavikInApp, None }
    enum class CameraProcessingMode { Document, Card }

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
                    val docType = when (docKey) {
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
                    settings.defaultSelectedDocumentType = docType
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
                    val processingMode = when (modeKey) {
                        "document" -> CameraProcessingMode.Document
                        "card" -> CameraProcessingMode.Card
                        else -> CameraProcessingMode.Document
                    }
                    settings.cameraProcessingMode = processingMode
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
}
