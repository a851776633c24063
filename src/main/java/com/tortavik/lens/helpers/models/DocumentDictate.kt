/*
 * Holds a dictation text and a country code and turns them into a JSON object string. Callers set
 * fields through the two setters and then call toJson.
 */
package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class DocumentDictate {
    @SerializedName("dictation")
    private var dictation: String? = null

    @SerializedName("country")
    private var countryCode: String? = null

    fun setDictation(dictation: String) {
        this.dictation = dictation
    }

    fun setCountryCode(countryCode: String) {
        this.countryCode = countryCode
    }

    @Throws(JSONException::class)
    fun toJson(): String {
        val jsonObject = JSONObject().apply {
            // An unset dictation is sent as an empty string.
            put("dictation", dictation ?: "")
            // Locale.ROOT keeps uppercasing independent of the device locale, so "us" becomes
            // "US". An unset code defaults to "US".
            put("country", countryCode?.uppercase(Locale.ROOT) ?: "US")
        }
        return jsonObject.toString()
    }
}
