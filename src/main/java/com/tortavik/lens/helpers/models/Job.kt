/*
 * Serializable job model mapped by Gson, with a display label built from code and name.
 */
package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Job : Serializable {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("code")
    var code: String? = null

    @SerializedName("child_count")
    var count: Int? = null

    /**
     * Code "A1" with name "Paint" gives "A1 - Paint". A null or empty code gives just the name,
     * and a null name appears as "null".
     */
    val jobFormat: String
        get() = if (code != null && !code!!.isEmpty()) "$code - $name" else "$name"
}
