package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

/** A tag a document can carry. */
class Tag {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null
}
