/*
 * Builds the JSON request parameters sent with a scanned document. getParams in the companion
 * reads the user's settings and preferences. It picks one of two implementations by the document
 * type string and returns that object's toJson output. Receipt carries processing flags,
 * categories, tags and upload timing, while Other carries only storage options and an optional
 * template name. Both write keys from the constants in the companion, so a key renamed there
 * changes every payload.
 */
package com.tortavik.lens.helpers.models

import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.preferences.Preferences

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

/**
 * Common shape of a payload: where the file lives, its bucket and whether it is removed after
 * processing; each implementation decides which other keys its toJson adds.
 */
interface DocumentParams {
    val packagePath: String?
    val bucket: String?
    val autoDelete: Boolean

    fun toJson(): JSONObject

    companion object {
        fun getParams(
            categories: ArrayList<String>?,
            packagePath: String,
            documentType: String,
            bucket: String?,
            settings: TortavikLensSettings,
            preferences: Preferences,
            templateName: String?,
            uploadingTimeMillis: Long?
        ): JSONObject {
            // Each automatic tag is built only when its setting is on and is null otherwise;
            // Receipt.toJson skips null tags, so a disabled setting adds nothing to the payload.
            // The device tag embeds the UUID read from preferences.
            val deviceIdTag = if (settings.autoTagDeviceId) "device_id:${preferences.getUuid()}" else null
            val lensVersionTag =
                if (settings.autoTagLensVersion) "lens_version:2.0.0.5" else null
            val platformTag = if (settings.autoTagPlatform) "platform:android" else null

            // Dispatch compares against each DocumentType's value string, so an unknown type falls
            // to the else branch and becomes a receipt-style request carrying that type. Unlike
            // the receipt branch, the else branch passes neither settings.tags nor async, so async
            // keeps its default of false.
            return when (documentType) {
                // For these types, categories, tags, processing flags and upload time are all
                // dropped; only storage options and the template name reach the JSON.
                DocumentType.BUSINESS_CARD.value,
                DocumentType.CHECK.value,
                DocumentType.W2.value,
                DocumentType.W9.value,
                DocumentType.BANK_STATEMENTS.value,
                DocumentType.INSURANCE_CARD.value,
                DocumentType.PASSPORT.value,
                DocumentType.DRIVER_LICENSE.value,
                DocumentType.NUTRITION_FACTS.value,
                DocumentType.SHIPPING_LABEL.value,
                DocumentType.ANY_DOCUMENT.value -> Other(
                    packagePath = packagePath,
                    bucket = bucket,
                    autoDelete = settings.autoDeleteAfterProcessing,
                    templateName = templateName,
                ).toJson()

                // The only branch that forwards the user's own tags and maps the webhook setting
                // onto async.
                DocumentType.RECEIPT.value,
                DocumentType.LONG_RECEIPT.value -> Receipt(
                    packagePath = packagePath,
                    bucket = bucket,
                    autoDelete = settings.autoDeleteAfterProcessing,
                    tags = settings.tags,
                    documentType = documentType,
                    categories = categories,
                    boundingBoxesIsOn = settings.boundingBoxesIsOn,
                    boostModeIsOn = settings.boostModeIsOn,
                    computeIsOn = settings.computeIsOn,
                    parseAddressIsOn = settings.parseAddressIsOn,
                    detectBlurResponseIsOn = settings.detectBlurResponseIsOn,
                    confidenceDetailsIsOn = settings.confidenceDetailsIsOn,
                    async = settings.webhookIsOn,
                    tagDeviceId = deviceIdTag,
                    tagDeviceLensVersion = lensVersionTag,
                    tagPlatform = platformTag,
                    uploadingTimeMillis = uploadingTimeMillis
                ).toJson()

                else -> Receipt(
                    packagePath = packagePath,
                    bucket = bucket,
                    autoDelete = settings.autoDeleteAfterProcessing,
                    documentType = documentType,
                    categories = categories,
                    boundingBoxesIsOn = settings.boundingBoxesIsOn,
                    boostModeIsOn = settings.boostModeIsOn,
                    computeIsOn = settings.computeIsOn,
                    parseAddressIsOn = settings.parseAddressIsOn,
                    detectBlurResponseIsOn = settings.detectBlurResponseIsOn,
                    confidenceDetailsIsOn = settings.confidenceDetailsIsOn,
                    tagDeviceId = deviceIdTag,
                    tagDeviceLensVersion = lensVersionTag,
                    tagPlatform = platformTag,
                    uploadingTimeMillis = uploadingTimeMillis
                ).toJson()
            }
        }

        /**
         * JSON keys shared by both toJson implementations.
         */
        const val PACKAGE_PATH = "package_path"
        const val BUCKET = "bucket"
        const val AUTO_DELETE = "auto_delete"
        const val TEMPLATE_NAME = "template_name"
        const val DOCUMENT_TYPE = "document_type"
        const val BOUNDING_BOXES = "bounding_boxes"
        const val BOOST_MODE = "boost_mode"
        const val COMPUTE = "compute"
        const val PARSE_ADDRESS = "parse_address"
        const val DETECT_BLUR = "detect_blur"
        const val CONFIDENCE_DETAILS = "confidence_details"
        const val TAGS = "tags"
        const val DEVICE_DATA = "device_data"
        const val META = "meta"
        const val UPLOAD_TIME_S = "upload_time_s"
        const val ASYNC = "async"
        const val CATEGORIES = "categories"
    }

    /**
     * Processing flags are nullable with defaults, so a receipt built with no arguments is a plain
     * receipt request with compute on and every other flag off.
     */
    data class Receipt(
        override val packagePath: String? = null,
        override val bucket: String? = null,
        override val autoDelete: Boolean = false,
        val tags: ArrayList<String>? = null,
        val documentType: String? = "receipt",
        val categories: ArrayList<String>? = null,
        val boundingBoxesIsOn: Boolean? = false,
        val boostModeIsOn: Boolean? = false,
        val computeIsOn: Boolean? = true,
        val parseAddressIsOn: Boolean? = false,
        val detectBlurResponseIsOn: Boolean? = false,
        val confidenceDetailsIsOn: Boolean? = false,
        var async: Boolean? = false,
        var tagDeviceId: String? = null,
        var tagDeviceLensVersion: String? = null,
        var tagPlatform: String? = null,
        val uploadingTimeMillis: Long? = null
    ) : DocumentParams {

        /**
         * Writes the flags first, then the optional tags, timing and async, and adds categories
         * last. Because put returns the same object, the result of the final call is the finished
         * payload.
         */
        override fun toJson(): JSONObject {
            val json = JSONObject()

            json.put(PACKAGE_PATH, packagePath)
            json.put(BUCKET, bucket)
            json.put(AUTO_DELETE, autoDelete)
            json.put(DOCUMENT_TYPE, documentType)
            json.put(BOUNDING_BOXES, boundingBoxesIsOn)
            json.put(BOOST_MODE, boostModeIsOn)
            json.put(COMPUTE, computeIsOn)
            json.put(PARSE_ADDRESS, parseAddressIsOn)
            json.put(DETECT_BLUR, detectBlurResponseIsOn)
            json.put(CONFIDENCE_DETAILS, confidenceDetailsIsOn)

            // The categories key is always written, so a null or empty list yields an empty array
            // rather than a missing key.
            val categoriesArray = JSONArray()

            categories?.forEach { categoriesArray.put(it) }

            // A tags key appears only if at least one source is set. Array order is user tags,
            // then the device, lens version and platform tags.
            if (tags != null || tagDeviceId != null || tagDeviceLensVersion != null || tagPlatform != null) {
                val tagsArray = JSONArray()

                tags?.forEach { tagsArray.put(it) }
                tagDeviceId?.let { tagsArray.put(it) }
                tagDeviceLensVersion?.let { tagsArray.put(it) }
                tagPlatform?.let { tagsArray.put(it) }

                json.put(TAGS, tagsArray)
            }

            uploadingTimeMillis?.let {
                // Example: 450 ms becomes 0.45 s; 0 ms is raised to 0.001 and 400000 ms (400 s) is
                // lowered to 300.
                val elapsedTimeSeconds = it.toFloat() / 1000
                // Upload time in seconds, clamped to the range 0.001..300
                val elapsedTimeBody =
                    JSONObject().put(UPLOAD_TIME_S, min(max(elapsedTimeSeconds, 0.001f), 300f))
                // The time ends up nested as device_data.meta.upload_time_s.
                val metaBody = JSONObject().put(META, elapsedTimeBody)

                json.put(DEVICE_DATA, metaBody)
            }

            // The key is skipped only when async is null. With the constructor default of false,
            // it is written unless a caller sets null explicitly.
            if (async != null) {
                json.put(ASYNC, async)
            }

            return json.put(CATEGORIES, categoriesArray)
        }
    }

    data class Other(
        override val packagePath: String? = null,
        override val bucket: String? = null,
        override val autoDelete: Boolean = false,
        val templateName: String? = null,
    ) : DocumentParams {
        /**
         * Writes template_name only when it is non-null, followed by package path, bucket and auto
         * delete; no document type, flags, tags or categories are sent.
         */
        override fun toJson(): JSONObject {
            val json = JSONObject()

            templateName?.let {
                json.put(TEMPLATE_NAME, it)
            }

            json.put(PACKAGE_PATH, packagePath)
            json.put(BUCKET, bucket)

            return json.put(AUTO_DELETE, autoDelete)
        }
    }
}
