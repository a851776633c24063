package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

/** A customer or project a document can be assigned to. */
class CustomerProject {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null
}
